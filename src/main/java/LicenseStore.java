/*
 * Keeps a trial start time and a registration key in record 1 of a named MIDP record store, and
 * checks entered keys against a built-in list. The constructor captures the current time.
 * openStore then opens the store, creating it if opening fails, and loadRecord either writes a
 * fresh record stamped with that time or reads the saved one back before checking its key again.
 * The record is a long followed by two modified-UTF strings: encodeRecord writes them and
 * decodeRecord reads them back in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.rms.RecordStore;

public final class LicenseStore {
    public RecordStore recordStore = null;
    /**
     * Accepted keys, compared after dashes are removed; when several could match, the earliest
     * entry wins and becomes the stored form.
     */
    public String[] keys = { "CXIQZ89DKJSG", "000000000000", "94NK98FU35ST",
			     "XJ1QQQJB36A2", "SKKJDH876DG3", "QOOQOOQOOQOO",
			     "YQWF2E4ZSXJMKL3", "KDIDDKTPSDHHDGT",
			     "9SVL67QE7Q4SQG5", "GTU3I1SDAXZVMHJ",
			     "SG2SG64383JHDFH", "JHHDGD6SDF373Q5",
			     "KHJWDKTPSDHHDGT", "9SVLQSDE7Q4SQG5",
			     "GTU3I1SBGHZVMHJ", "SG2SG64WDFJHDFH",
			     "JHHDGD6SDFJNJQ5", "CXIQZ89D2WQSELD",
			     "GGDSWD27HBSHFDJ", "94NK98KLJH4FCKD",
			     "XJ1QG9QSEDFSDJW", "ISDKQSERCFTMJU5",
			     "LSKDH8SJSQSCDSG", "GWSDFGFYEZWDFMJ",
			     "CIQZ89DDFFDR5LD", "ZWJSDLSQQKKIUNF" };
    public String userName;
    /**
     * Starts as "" in the constructor, so registerKey can call equals on it before any record has
     * been read.
     */
    public String storedKey;
    public String statusMessage;
    public boolean registered;
    public String storeName;
    /**
     * Captured once in the constructor, so the install stamp and the expiry check share this
     * snapshot rather than reading the clock again.
     */
    public long now;
    public boolean newStore;
    public long installTime;

    /**
     * Returns null if writing fails; callers then throw on data.length inside their own try
     * blocks.
     */
    private byte[] encodeRecord
	(long time, String key, String extra) {
	byte[] bs = null;
	try {
	    ByteArrayOutputStream bytearrayoutputstream
		= new ByteArrayOutputStream();
	    DataOutputStream dataoutputstream
		= new DataOutputStream(bytearrayoutputstream);
	    dataoutputstream.writeLong(time);
	    dataoutputstream.writeUTF(key);
	    dataoutputstream.writeUTF(extra);
	    bs = bytearrayoutputstream.toByteArray();
	    bytearrayoutputstream.close();
	    dataoutputstream.close();
	} catch (Exception exception) {
	    /* empty */
	}
	return bs;
    }

    /**
     * The second string, written by callers as userName, is read back into userName here. If
     * reading stops partway, fields read before the failure keep their new values and later ones
     * keep their old ones.
     */
    private void decodeRecord( byte[] data) {
	try {
	    ByteArrayInputStream bytearrayinputstream
		= new ByteArrayInputStream(data);
	    DataInputStream datainputstream
		= new DataInputStream(bytearrayinputstream);
	    this.installTime = datainputstream.readLong();
	    this.storedKey = datainputstream.readUTF();
	    this.userName = datainputstream.readUTF();
	    bytearrayinputstream.close();
	    datainputstream.close();
	} catch (Exception exception) {
	    /* empty */
	}
    }

    public final void openStore() {
	try {
	    // With false, only an existing store opens; a missing store throws, which sends control to
	    // the branch that creates it and sets newStore.
	    this.recordStore = RecordStore.openRecordStore(this.storeName, false);
	    this.newStore = false;
	} catch (Exception exception) {
	    System.out.println(exception);
	    try {
		this.newStore = true;
		this.recordStore
		    = RecordStore.openRecordStore(this.storeName, true);
	    } catch (Exception exception2) {
		/* empty */
	    }
	}
	// If creating the store also failed, recordStore stays null and the catch in loadRecord prints
	// the stack trace.
	loadRecord();
    }

    private void loadRecord() {
	try {
	    if (this.newStore) {
		this.installTime = this.now;
		byte[] data
		    = encodeRecord(this.installTime, "", "");
		// The first record added to an empty store gets id 1, the id that getRecord and setRecord
		// use later.
		this.recordStore.addRecord(data, 0, data.length);
	    } else {
		byte[] bs = this.recordStore.getRecord(1);
		decodeRecord(bs);
	    }
	} catch (Exception exception) {
	    exception.printStackTrace();
	}
	// Runs for both new and existing stores, so a saved key is checked against the list on every
	// open.
	this.registered = registerKey(this.storedKey);
    }

    public final boolean closeStore() {
	try {
	    this.recordStore.closeRecordStore();
	    this.recordStore = null;
	    return true;
	} catch (Exception exception) {
	    new StringBuffer().append("").append(exception)
		.toString();
	    return false;
	}
    }

    /**
     * Builds the result one character at a time, so "AB-CD-" becomes "ABCD"; an input of only
     * dashes gives "".
     */
    private String stripDashes
	( String string) {
	String stripped = "";
	for (int i = 0; i < string.length(); i++) {
	    if (string.charAt(i) != '-')
		stripped
		    = new StringBuffer().append(stripped)
			  .append(string.charAt(i)).toString();
	}
	return stripped;
    }

    public final boolean registerKey
	( String string) {
	string = stripDashes(string);
	for (int i = 0; i < this.keys.length; i++) {
	    // Matches either the entered key or the key already stored, then replaces the entered
	    // string with the list entry so that entry is what gets written.
	    if (string.equals(this.keys[i])
		|| this.storedKey.equals(this.keys[i])) {
		this.registered = true;
		string = this.keys[i];
		break;
	    }
	}
	System.out.println(new StringBuffer()
			       .append("Register: ")
			       .append(this.registered)
			       .toString());
	if (this.registered) {
	    try {
		byte[] data
		    = encodeRecord(this.installTime, string, this.userName);
		// Keeps the saved install time and userName, so the trial start survives registration.
		this.recordStore.setRecord(1, data, 0, data.length);
		this.registered = true;
		this.statusMessage = "Registered";
		return true;
	    } catch (Exception exception) {
		// A failed write returns false and leaves statusMessage unchanged.
		return false;
	    }
	}
	this.statusMessage = "";
	return false;
    }

    public final Date getInstallDate() {
	return new Date(this.installTime);
    }

    // Times are compared in 10-second units; the trial lasts 259200 of them
    public final boolean isExpired() {
	// 259200 units of 10 s is 2,592,000 s, or 30 days. A clock earlier than the install time also
	// counts as expired, because the second test fails.
	long l = this.installTime / 10000L;
	if (this.now / 10000L < l + 259200L
	    && this.now / 10000L >= this.installTime / 10000L)
	    return false;
	return true;
    }

    public LicenseStore( String string) {
	this.userName = "";
	this.storedKey = "";
	this.storeName = string;
	this.now = new Date().getTime();
    }
}
