import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainGui in MicroEmulator's headless host with an empty record store and works it the way a
 * person does: soft keys by their labels, list picks and typed fields, on MicroEmulator's event thread.
 */
public abstract class MidletDriver {
    protected MainGui midlet;
    protected Display display;

    protected void start() throws Exception {
        // The record store is kept in memory, so every run starts with no "jpk" record and a new
        // install.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "MainGui"});
        midlet = (MainGui) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        // Waits at most 100 × 50 ms = 5 s for the first screen before the driver goes on.
        for (int i = 0; i < 100 && display.getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        // Two empty rounds on the event thread let the screen changes queued during startup land
        // before any key is pressed.
        onEventThread(null);
    }

    /** Next, Agree and "Register later" on a new store: the trial main menu. */
    protected void startTrial() throws Exception {
        start();
        press("Next");
        press("Agree");
        // The second entry is "Register later". Picking it ends on the trial main menu of 8 drugs.
        pick(1);
        assertEquals(8, ((List) screen()).size());
    }

    /** Picks a drug on the main menu, then for the aminoglycosides a method (0 S-Z, 1 Bayesian). */
    protected void openDrug(String drug, int method) throws Exception {
        // The menu is in the order of drugNames, so a drug's index there is its list position.
        pick(java.util.Arrays.asList(midlet.drugNames).indexOf(drug));
        // A negative method skips the second pick, for drugs with a single method.
        if (method >= 0) {
            pick(method);
        }
    }

    /** A later start: startApp again, which reads the "jpk" record the first start wrote. */
    protected void restart() throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                midlet.startApp();
            }
        });
        press("Next");
        press("Agree");
    }

    /** Writes an install time 31 days old into the "jpk" record, encoded as LicenseStore writes it. */
    protected void expire() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream record = new DataOutputStream(bytes);
        // 31 days is 2,678,400,000 ms. That exceeds the int range, hence the long literal, and is
        // one day past the trial.
        record.writeLong(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        // The fields must follow LicenseStore's order: a long install time, then two UTF strings.
        record.writeUTF("");
        record.writeUTF("");
        // With false the store must already exist, so start() has to run first. Record 1 is the
        // one the first start wrote.
        RecordStore.openRecordStore("jpk", false).setRecord(1, bytes.toByteArray(), 0, bytes.size());
    }

    protected Displayable screen() {
        return display.getCurrent();
    }

    /** Runs the action on the event thread, then waits until the screens it asked for are shown. */
    protected void onEventThread(final Runnable action) throws Exception {
        final Throwable[] failure = new Throwable[1];
        // Round 0 runs the action and round 1 runs nothing. Because the second round queues behind
        // whatever the action queued, its end means those screens are shown.
        for (int round = 0; round < 2; round++) {
            final Runnable step = round == 0 ? action : null;
            final CountDownLatch done = new CountDownLatch(1);
            display.callSerially(new Runnable() {
                public void run() {
                    try {
                        if (step != null) {
                            step.run();
                        }
                    } catch (Throwable t) {
                        // The error is caught here and rethrown on the test thread so JUnit
                        // reports it. The latch still counts down, so the wait never hangs on it.
                        failure[0] = t;
                    }
                    done.countDown();
                }
            });
            for (int wait = 0; !done.await(50, TimeUnit.MILLISECONDS); wait++) {
                // A destroyed MIDlet's event thread runs no more.
                if (MIDletBridge.getCurrentMIDlet() != midlet) {
                    return;
                }
                // 200 polls of 50 ms give the event thread about 10 s.
                assertTrue("event thread stuck", wait < 200);
            }
            if (failure[0] != null) {
                throw new AssertionError(failure[0]);
            }
        }
    }

    protected Object call(Displayable screen, String method) throws Exception {
        // getDeclaredMethod finds only methods declared on Displayable itself. setAccessible lets
        // non-public ones be called.
        Method hidden = Displayable.class.getDeclaredMethod(method);
        hidden.setAccessible(true);
        return hidden.invoke(screen);
    }

    protected Vector commands(Displayable screen) throws Exception {
        return (Vector) call(screen, "getCommands");
    }

    /** Presses the soft key with this label on the current screen: "OK" dismisses an alert. */
    protected void press(String label) throws Exception {
        Vector held = commands(screen());
        for (int i = 0; i < held.size(); i++) {
            Command command = (Command) held.elementAt(i);
            // Labels are matched exactly, and the first command with that label wins.
            if (command.getLabel().equals(label)) {
                act(command);
                return;
            }
        }
        fail("no " + label + " on " + screen());
    }

    protected void act(final Command command) throws Exception {
        // Screen and listener are read now, so the command goes to the screen shown at press time.
        final Displayable current = screen();
        final CommandListener listener = (CommandListener) call(current, "getCommandListener");
        onEventThread(new Runnable() {
            public void run() {
                listener.commandAction(command, current);
            }
        });
    }

    protected void pick(int index) throws Exception {
        ((List) screen()).setSelectedIndex(index, true);
        act(List.SELECT_COMMAND);
    }

    protected Item item(String label) {
        Form form = (Form) screen();
        for (int i = 0; i < form.size(); i++) {
            // Comparing from the given label side lets items with no label be skipped without a
            // NullPointerException.
            if (label.equals(form.get(i).getLabel())) {
                return form.get(i);
            }
        }
        throw new AssertionError("no " + label + " on " + form.getTitle());
    }

    /** Types each value into the field of the label before it: fill("Bw(kg):", "70", ...). */
    protected void fill(String... labelsAndValues) {
        // The values go in label/value pairs. An odd count fails on the last label.
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            ((TextField) item(labelsAndValues[i])).setString(labelsAndValues[i + 1]);
        }
    }

    protected String field(String label) {
        return ((TextField) item(label)).getString();
    }

    protected String text(String label) {
        return ((StringItem) item(label)).getText();
    }

    /** The number a result item starts with, as in "9.0745 mg/L". */
    protected double number(String label) {
        // Only the text up to the first space is parsed: "9.0745 mg/L" gives 9.0745.
        return Double.parseDouble(text(label).trim().split(" ")[0]);
    }

    /** Fills the form, presses Calc. and returns the alert's text, or null where none came. */
    protected String calc(String... labelsAndValues) throws Exception {
        fill(labelsAndValues);
        press("Calc.");
        return alert();
    }

    /** The text of the current alert, or null where none is shown. */
    protected String alert() {
        return screen() instanceof Alert ? ((Alert) screen()).getString() : null;
    }
}
