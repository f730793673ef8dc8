/*
 * Runs a MIDP dosing-calculator application as a chain of screens: a logo splash, a disclaimer, a
 * licence check, a drug menu, per-drug input forms, result forms, projection forms and a
 * concentration chart. Each screen method builds a fresh Form, List, TextBox or Canvas, makes it
 * current and records its name in currentScreen. commandAction then picks the next screen from the
 * pressed command together with that name. Validated input goes either to the shared PkCalculator
 * (the two-point S-Z path and the Cp/Dose projections) or to an OptimizerBase model chosen per
 * drug (the Bayesian path), and the result screens read values back from those objects.
 * savedInputs and genderIndex carry typed values across help screens, while calcCount switches the
 * input forms to refill from the last calculation instead.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet registers itself as the CommandListener of every screen it builds, so this one class
 * holds both the screen builders and the single dispatcher. Adding a screen means building it and
 * also adding its currentScreen name to the matching branches of commandAction.
 */
public class MainGui extends MIDlet implements CommandListener {
	private Display display;
	private Command exitCommand;
	private Command tryCommand;
	private Command calcCommand;
	private Command backCommand;
	private Command nextCommand;
	private Command aboutCommand;
	private Command graphCommand;
	private Command showDoseCommand;
	private Command showConcCommand;
	private Command estimateCommand;
	private Command helpCommand;
	private Command zoomInCommand;
	private Command zoomOutCommand;
	private Command inputDoseCommand;
	private Command inputCssCommand;
	private Command continueCommand;
	private Command registerCommand;
	private Command trialCommand;
	private Command agreeCommand;
	private Command runCommand;
	private Command disagreeCommand;
	private List mainList;
	private List choiceList;
	/**
	 * Holds the name of the screen last made current. Every builder sets it, and commandAction
	 * compares it with exact, case-sensitive literals such as "InputSZData" and "inputBayesian",
	 * so a renamed value must be changed in both places. drawConc appends "Draw" to it, and
	 * popMessage leaves it unchanged because the alert returns to the same screen.
	 */
	private String currentScreen = "";
	/**
	 * Number of successful calculations since the last reset. While it is zero the input forms
	 * refill from savedInputs. Once it is nonzero they overwrite those values with the ones held
	 * by cal or bayesian from the previous run. showAlogList and the fall-through return to the
	 * main menu set it back to zero.
	 */
	private int calcCount;
	/**
	 * zoomLevel is held between 1 and 10 by the zoom commands. yMax and yStep give the chart's
	 * vertical range and tick step, and are chosen per drug when an infusion-drug entry is picked
	 * from the main menu.
	 */
	private int zoomLevel, yStep, yMax;
	/**
	 * Index of the selected entry in genderGroup. The calculate and help paths save it,
	 * inputBayesian restores it when it rebuilds the group, and clearSavedInputs resets it to the
	 * first entry.
	 */
	private int genderIndex;
	/**
	 * drugName selects the form layout, validation branch and help screen. The four infusion-drug
	 * menu entries all share drugName "Aminoglycoside" and are told apart only by drugLabel, which
	 * also titles their forms and picks the model at calculation time.
	 */
	private String drugName = "", drugLabel = "";
	/**
	 * Either "sz" or "bayesian", set when a method is chosen from the infusion-drug method list.
	 * Back from the Cp/Dose list uses it to return to the result screen of that method.
	 */
	private String methodKind = "";
	/**
	 * Ten text slots that keep typed input while a help screen is shown. The meaning of each index
	 * depends on the form. The help method for a form writes the slots and the form builder reads
	 * the same indices back, so the two must stay in step.
	 */
	private String[] savedInputs;
	/**
	 * Strings sent as the gender parameter by the Digoxin calculation, according to the selected
	 * entry. Both are set when Digoxin or Cyclosporin-A is chosen from the main menu.
	 */
	private String maleValue;
	private String femaleValue;
	private Ticker ticker;
	/**
	 * Licence store opened in startApp under the name "jpk". It supplies the registration state,
	 * user name, status message and install date. It is closed before the application exits and
	 * when the registered menu is built.
	 */
	private LicenseStore registration;
	/**
	 * Model for the current Bayesian calculation. The main menu creates it for Cyclosporin-A,
	 * Digoxin, Phenytoin and Warfarin. For the infusion drugs it is created anew on each Calc
	 * press, after all inputs pass validation.
	 */
	public OptimizerBase bayesian;
	/**
	 * Calculator shared by the two-point S-Z path, the Cp/Dose projections and the chart. It is
	 * created once in the constructor and keeps its state across drug choices.
	 */
	public PkCalculator cal;
	/**
	 * Chart canvas rebuilt on each Graph press; the zoom commands rescale and repaint whichever
	 * instance was built last.
	 */
	public ConcentrationChart draw; //for drawing
	/**
	 * Result of the last registerKey call made from the registration form.
	 */
	private boolean registered;
	/**
	 * Set by queryRegister and tempMainTrial, cleared by displayExpired. Back from the
	 * registration form uses it to choose between the trial menu and the expired screen.
	 */
	private boolean trialMode;

	/**
	 * The order of these names is the order of the case labels in the main-menu switch of
	 * commandAction. The eight entries must also match the eight image references built for the
	 * menu List.
	 */
	public String[] drugNames = {"Amikacin",
			"Cyclosporin-A",
			"Digoxin",
			"Gentamicin",
			"Phenytoin",
			"Tobramycin",
			"Vancomycin",
			"Warfarin"
	};

	/**
	 * Labels for the two-entry choice group. inputBayesian rewrites them in place to "Yes"/"No"
	 * for Cyclosporin-A and back to "Male"/"Female" otherwise, before the ChoiceGroup is built
	 * from them.
	 */
	public String[] genderChoices = {"Male", "Female"};
	public ChoiceGroup genderGroup;
	public TextField ageField;
	public TextField weightField;
	public TextField creatinineField;
	/**
	 * Reused by every Bayesian form. levelField holds Css, INR, Cs or Ct depending on the drug,
	 * and each form builder reassigns these fields.
	 */
	public TextField doseField, tauField, levelField;
	public TextField heightField;
	public TextField sampleTimeField;
	/**
	 * The S-Z form keeps its own weight, dose and tau fields, separate from the Bayesian ones, so
	 * both forms can be read without clashing.
	 */
	public TextField szDoseField, szTauField;
	public TextField tpField, ttField;
	public TextField szWeightField;
	/**
	 * Shared by the S-Z form and the infusion-drug Bayesian form, so it refers to whichever of
	 * those two forms was built last.
	 */
	public TextField tinField;
	public TextField cpField, ctField;
	/**
	 * Rebuilt by both showMethods and selectedCD. The selection code reads whichever list was
	 * built last, told apart by currentScreen.
	 */
	public List methodList;
	/**
	 * Entry fields of the showConc, inputDose and inputCss forms. Each of those builders replaces
	 * them, and the Calc branch reads them according to currentScreen.
	 */
	public TextField firstInputField;
	public TextField secondInputField;
	/**
	 * Reused by both the registration form and the showDose form as its dose field, with codeField
	 * serving as either the registration code or the dosing interval. Which meaning holds depends
	 * on the screen built last.
	 */
	public TextField nameField;
	public TextField codeField;
	public TextField tinDoseField;


	/**
	 * Writes a marked trace line to standard output, which follows screen changes in an emulator
	 * console.
	 */
	private static void logMessage(String message) {
		System.out.println("*** " + message + " ***");
	}

	/**
	 * Prepares shared objects: the Display, every Command, the empty savedInputs and the
	 * calculator. No screen is built until startApp runs.
	 */
	public MainGui() {

		logMessage("MainGui");

		// The Display belongs to this MIDlet; every screen change in the class goes through it.
		display = Display.getDisplay(this);

		calcCount = 0;

		// Command types drive the dispatch. The STOP and BACK commands listed in the first block
		// of commandAction move backwards or exit, while every SCREEN command also passes through
		// its SCREEN-type block, which handles list selections. Labels may repeat because
		// commandAction compares Command objects by identity, not by label.
		exitCommand = new Command("Exit", Command.STOP, 1);
		nextCommand = new Command("Next", Command.SCREEN, 1);
		calcCommand = new Command("Calc.", Command.SCREEN, 1);
		estimateCommand = new Command("Est.", Command.SCREEN, 1);
		helpCommand = new Command("Help", Command.SCREEN, 1);
		backCommand = new Command("Back", Command.BACK, 1);
		graphCommand = new Command("Graph", Command.SCREEN, 1);
		showDoseCommand = new Command("D->C", Command.SCREEN, 1);
		showConcCommand = new Command("C->D", Command.SCREEN, 1);

		aboutCommand = new Command("About", Command.SCREEN, 1);
		zoomInCommand = new Command("ZmIn", Command.SCREEN, 1);
		zoomOutCommand = new Command("ZmOt", Command.SCREEN, 1);

		// These have the same labels as showConcCommand and showDoseCommand but are separate
		// objects. They switch between the Bayesian projection forms, while those switch between
		// the calculator-based ones.
		inputDoseCommand = new Command("C->D", Command.SCREEN, 1);
		inputCssCommand = new Command("D->C", Command.SCREEN, 1);

		continueCommand = new Command("Next", Command.BACK, 1);
		registerCommand = new Command("Register", Command.SCREEN, 1);
		// Labelled "Register" but typed BACK and absent from the back block's list. It is handled
		// only by its own identity check, which opens the registration form from the trial menu.
		trialCommand = new Command("Register", Command.BACK, 1);
		runCommand = new Command("Run", Command.SCREEN, 1);
		tryCommand = new Command("Try", Command.BACK, 1);
		agreeCommand = new Command("Agree", Command.BACK, 1);
		disagreeCommand = new Command("Disagree", Command.STOP, 1);

		// Ten slots cover the largest form, the infusion-drug Bayesian form, which uses indices 0
		// to 8. Filling them with empty strings lets setString and equals be called on any slot
		// without meeting a null.
		savedInputs = new String[10];
		//the savedInput array is re-populated with empty string
		for (int i = 0; i < savedInputs.length; i++) {
			savedInputs[i] = "";
		}

		// Starts at the widest view; the infusion-drug menu entries set their own starting zoom.
		zoomLevel = 1;
		genderIndex = 0;

		// A single calculator serves every drug and both projection directions for the whole run.
		cal = new PkCalculator();
	}

	/**
	 * Shows mainList, which tempMain or tempMainTrial must have built first.
	 */
	public void showMainMenu() {

		logMessage("showMainMenu");

		display.setCurrent(mainList);
		currentScreen = "MainMenu";

	}

	/**
	 * Builds the Bayesian input form for drugName. Each field first gets its savedInputs slot, so
	 * values kept by a help screen come back. When calcCount is nonzero the model's value from the
	 * last run then replaces it, so bayesian must already hold a model whenever calcCount is
	 * nonzero. Field variables are reassigned here, which keeps the calc and help branches reading
	 * the fields of the form on screen. A drugName with no matching branch gives a form holding
	 * only the commands.
	 */
	public void inputBayesian() {

		logMessage("inputBayesian:" + drugName);

		Form f = new Form("Input data");

		// The labels must be set before the ChoiceGroup is created below. They are set back to
		// "Male"/"Female" for other drugs because the Digoxin calculation compares the selected
		// label with "Male".
		if (drugName.equals("Cyclosporin-A")) {

			genderChoices[0] = "Yes";
			genderChoices[1] = "No";
		} else {

			genderChoices[0] = "Male";
			genderChoices[1] = "Female";
		}

		if (drugName.equals("Digoxin")) {

			// Digoxin keeps age, weight, creatinine, dose, tau and Css in slots 0 to 5, the order
			// in which digoxinHelp writes them.
			f.append(new StringItem("Digoxin Estimation:", ""));
			ageField = new TextField("Age(yr):", null, 6, TextField.DECIMAL);
			f.append(ageField);
			ageField.setString(savedInputs[0]);
			if (calcCount != 0) {
				ageField.setString(bayesian.getParam7(1));
			}

			weightField = new TextField("Bw(kg):", null, 6, TextField.DECIMAL);
			f.append(weightField);
			weightField.setString(savedInputs[1]);
			if (calcCount != 0) {
				weightField.setString(
						bayesian.getParam3(1));
			}

			creatinineField = new TextField("Scr(mg/dl):", null, 6, TextField.DECIMAL);
			f.append(creatinineField);
			creatinineField.setString(savedInputs[2]);
			if (calcCount != 0) {
				creatinineField.setString(bayesian.getParam8(1));
			}

			doseField = new TextField("Dose(mg):", null, 6, TextField.DECIMAL);
			f.append(doseField);
			doseField.setString(savedInputs[3]);
			if (calcCount != 0) {
				doseField.setString(bayesian.getParam4(4));
			}

			tauField = new TextField("Tau(hr):", null, 6, TextField.DECIMAL);
			f.append(tauField);
			tauField.setString(savedInputs[4]);
			if (calcCount != 0) {
				tauField.setString(bayesian.getParam5(1));
			}

			levelField = new TextField("Css(ng/mL):", null, 6, TextField.DECIMAL);
			f.append(levelField);
			levelField.setString(savedInputs[5]);
			if (calcCount != 0) {
				levelField.setString(
						bayesian.getParam6(1));
			}

			genderGroup = new ChoiceGroup("Gender:", Choice.EXCLUSIVE, genderChoices, null);
			// Restores the gender chosen before a help screen or a calculation.
			genderGroup.setSelectedIndex(genderIndex, true);
			f.append(genderGroup);

		}
		else if (drugName.equals("Phenytoin")) {

			// Phenytoin uses slots 0 to 3 for weight, dose, tau and Css, and has no choice group.
			f.append(new StringItem("Phenytoin Estimation:", ""));

			weightField = new TextField("Bw(kg):", null, 6, TextField.DECIMAL);
			f.append(weightField);
			weightField.setString(savedInputs[0]);
			if (calcCount != 0) {
				weightField.setString(bayesian.getParam3(1));
			}

			doseField = new TextField("Dose(mg):", null, 6, TextField.DECIMAL);
			f.append(doseField);
			doseField.setString(savedInputs[1]);
			if (calcCount != 0) {
				doseField.setString(bayesian.getParam4(1));
			}

			tauField = new TextField("Tau(hr):", null, 6, TextField.DECIMAL);
			f.append(tauField);
			tauField.setString(savedInputs[2]);
			if (calcCount != 0) {
				tauField.setString(bayesian.getParam5(1));
			}

			levelField = new TextField("Css(mg/L):", null, 6, TextField.DECIMAL);
			f.append(levelField);
			levelField.setString(savedInputs[3]);
			if (calcCount != 0) {
				levelField.setString(
						bayesian.getParam6(1));
			}

		}
		else if (drugName.equals("Warfarin")) {

			// Warfarin takes the INR through levelField, so the calc branch validates it and sends
			// it as the measured level. Slots 0 to 2 hold INR, dose and tau.
			f.append(new StringItem("Warfarin Estimation:", ""));

			levelField = new TextField("INR:", null, 6, TextField.DECIMAL);
			f.append(levelField);
			levelField.setString(savedInputs[0]);
			if (calcCount != 0) {
				levelField.setString(bayesian.getParam6(1));
			}

			doseField = new TextField("Dose(mg):", null, 6, TextField.DECIMAL);
			f.append(doseField);
			doseField.setString(savedInputs[1]);
			if (calcCount != 0) {
				doseField.setString(
						bayesian.getParam4(1));
			}
			tauField = new TextField("Tau(day):", null, 6, TextField.DECIMAL);
			f.append(tauField);
			tauField.setString(savedInputs[2]);
			if (calcCount != 0) {
				tauField.setString(bayesian.getParam5(1));
			}

		}
		else if (drugName.equals("Aminoglycoside")) {

			logMessage("Aminolycoside");

			// drugLabel carries the chosen drug name, because drugName is "Aminoglycoside" for all
			// four infusion drugs.
			f.append(new StringItem(drugLabel + " Estimation:", ""));

            ageField = new TextField("Age(yr):", null, 6, TextField.DECIMAL);
            f.append(ageField);
            ageField.setString(savedInputs[0]);
            if (calcCount != 0) {
                ageField.setString(bayesian.getParam7(1));
            }

			weightField = new TextField("Bw(kg):", null, 6, TextField.DECIMAL);
			f.append(weightField);
			weightField.setString(savedInputs[1]);
			if (calcCount != 0) {
				weightField.setString(
						bayesian.getParam3(1));
			}

			// Height is asked for only on this form; the calc branch requires it to lie above 40
			// and below 210.
			heightField = new TextField("Ht(cm):", null, 6, TextField.DECIMAL);
			f.append(heightField);
			heightField.setString(savedInputs[2]);
			if (calcCount != 0) {
				heightField.setString(
						bayesian.getParam11(1));
			}
            
            creatinineField = new TextField("Scr(mg/dl):", null, 6, TextField.DECIMAL);
            f.append(creatinineField);
            creatinineField.setString(savedInputs[3]);
            if (calcCount != 0) {
                creatinineField.setString(bayesian.getParam8(1));
            }
			
			doseField = new TextField("Dose(mg):", null, 6, TextField.DECIMAL);
			f.append(doseField);
			doseField.setString(savedInputs[4]);
			if (calcCount != 0) {
				doseField.setString(bayesian.getParam4(1));
			}

			tauField = new TextField("Tau(hr):", null, 6, TextField.DECIMAL);
			f.append(tauField);
			tauField.setString(savedInputs[5]);
			if (calcCount != 0) {
				tauField.setString(bayesian.getParam5(1));
			}
			
			tinField = new TextField("Tin(hr):", null, 6, TextField.DECIMAL);
			f.append(tinField);
			tinField.setString(savedInputs[6]); 
			if (calcCount != 0) {
				tinField.setString(bayesian.getParam13(1));
			}
			
			// Ts is read from slot 8 and Cs from slot 7, although Cs comes last on screen.
			// aminoglycosideHelp writes the same indices.
			sampleTimeField = new TextField("Ts(hr):", null, 6, TextField.DECIMAL);
			f.append(sampleTimeField);
			sampleTimeField.setString(savedInputs[8]);
			if (calcCount != 0) {
				sampleTimeField.setString(bayesian.getParam12(1));
			}
			
			levelField = new TextField("Cs(mg/L):", null, 6, TextField.DECIMAL);
			f.append(levelField);
			levelField.setString(savedInputs[7]);
			if (calcCount != 0) {
				levelField.setString(bayesian.getParam6(1));
			}

			genderGroup = new ChoiceGroup("Gender:", Choice.EXCLUSIVE, genderChoices, null);
			genderGroup.setSelectedIndex(genderIndex, true);
			f.append(genderGroup);

		}
		else if (drugName.equals("Cyclosporin-A")) {

			f.append(new StringItem("Cyclosporin-A Estimation:", ""));

			// Cyclosporin-A keeps weight, dose, tau, post-transplant day and trough in slots 0 to
			// 4, matching cycHelp.
			weightField = new TextField("Bw(kg):", null, 6, TextField.DECIMAL);
			f.append(weightField);
			weightField.setString(savedInputs[0]);
			if (calcCount != 0) {
				weightField.setString(bayesian.getParam3(1));
			}

			doseField = new TextField("Dose(mg):", null, 6, TextField.DECIMAL);
			f.append(doseField);
			doseField.setString(savedInputs[1]);
			if (calcCount != 0) {
				doseField.setString(bayesian.getParam4(1));
			}

			tauField = new TextField("Tau(hr):", null, 6, TextField.DECIMAL);
			f.append(tauField);
			tauField.setString(savedInputs[2]);
			if (calcCount != 0) {
				tauField.setString(bayesian.getParam5(1));
			}

			//the age field holds the post-transplant day here
			ageField = new TextField("PTD(day):", null, 6, TextField.DECIMAL);
			f.append(ageField);
			ageField.setString(savedInputs[3]);
			if (calcCount != 0) {
				ageField.setString(bayesian.getParam7(1));
			}

			levelField = new TextField("Ct(mcg/L):", null, 6, TextField.DECIMAL);
			f.append(levelField);
			levelField.setString(savedInputs[4]);
			if (calcCount != 0) {
				levelField.setString(
						bayesian.getParam6(1));
			}

			// The same two-entry array, relabelled "Yes"/"No" above, serves as the diltiazem
			// choice. The calc branch turns the selected label into a factor.
			genderGroup = new ChoiceGroup("Use diltiazem", Choice.EXCLUSIVE, genderChoices, null);
			f.append(genderGroup);

		}
		// Back, Calc and Help are resolved by commandAction from currentScreen "inputBayesian"
		// together with drugName.
		f.addCommand(backCommand);
		f.addCommand(calcCommand);
		f.addCommand(helpCommand);
		f.setCommandListener(this);

		display.setCurrent(f);
		currentScreen = "inputBayesian";

	}

	/**
	 * Entry to the method choice for the infusion drugs. It resets calcCount and the saved inputs
	 * so a new drug or method never starts with another run's values. The implicit List reports a
	 * selection as List.SELECT_COMMAND, a SCREEN-type command handled in the "showAlogList" case
	 * of commandAction.
	 */
	public void showAlogList() {

		logMessage("showAlogList");

		calcCount = 0; //reset to 0; 
		clearSavedInputs(); //clear existing inputs values

        choiceList = new List("Select a method", Choice.IMPLICIT);

        choiceList.append("[1] Sawchuk-Zaske method (2 points)", null);
        choiceList.append("[2] Bayesian method (1 point)", null);

        choiceList.addCommand(backCommand);
        choiceList.setCommandListener(this);

        currentScreen = "showAlogList";
        display.setCurrent(choiceList);
	}

	/**
	 * Builds the two-point S-Z input form. Slots 0 to 7 hold weight, dose, tau, Tin, Tp, Cp, Tt
	 * and Ct in screen order, matching SZHelp. After a calculation, the calculator's stored inputs
	 * replace them.
	 */
	public void inputSZData() {

		logMessage("inputSZData");

        Form f = new Form("Input data");

		// The title uses drugLabel, because the four infusion drugs share one drugName.
		f.append(new StringItem(drugLabel + " S-Z method:", ""));

		szWeightField = new TextField("Bw(kg):", null, 6, TextField.DECIMAL);
		szWeightField.setString(savedInputs[0]);
		if (calcCount != 0) {
			szWeightField.setString(cal.getWeight(1));
		}
		f.append(szWeightField);

		szDoseField = new TextField("Dose(mg):", null, 6, TextField.DECIMAL);
		szDoseField.setString(savedInputs[1]);
		if (calcCount != 0) {
			szDoseField.setString(cal.getDose(1));
		}
		f.append(szDoseField);

		szTauField = new TextField("Tau(hr):", null, 6, TextField.DECIMAL);
		szTauField.setString(savedInputs[2]);
		if (calcCount != 0) {
			szTauField.setString(cal.getTau(1));
		}
		f.append(szTauField);

		tinField = new TextField("Tin(hr):", null, 6, TextField.DECIMAL);
		tinField.setString(savedInputs[3]);
		if (calcCount != 0) {
			tinField.setString(cal.getTin(1));
		}
		f.append(tinField);

		tpField = new TextField("Tp(hr):", null, 6, TextField.DECIMAL);
		tpField.setString(savedInputs[4]);
		if (calcCount != 0) {
			tpField.setString(cal.getPeakTime(1));
		}
		f.append(tpField);

		cpField = new TextField("Cp(mg/L):", null, 6, TextField.DECIMAL);
		cpField.setString(savedInputs[5]);
		if (calcCount != 0) {
			cpField.setString(cal.getMeasuredPeak(1));

		}
		f.append(cpField);

		ttField = new TextField("Tt(hr):", null, 6, TextField.DECIMAL);
		ttField.setString(savedInputs[6]);
		if (calcCount != 0) {
			ttField.setString(cal.getTroughTime(1));
		}
		f.append(ttField);

		ctField = new TextField("Ct(mg/L):", null, 6, TextField.DECIMAL);
		ctField.setString(savedInputs[7]);
		if (calcCount != 0) {
			ctField.setString(cal.getMeasuredTrough(1));
		}
		f.append(ctField);

		// About appears only on this form, and Back from the text it opens returns here.
		f.addCommand(backCommand);
		f.addCommand(calcCommand);
		f.addCommand(helpCommand);
		f.addCommand(aboutCommand);
		f.setCommandListener(this);

		display.setCurrent(f);
		currentScreen = "InputSZData";
	}

	/**
	 * MIDP calls this to start the application. The licence store is opened before the splash so
	 * that checkRegister, reached after the disclaimer, can read its state.
	 */
	public void startApp() {

		logMessage("startApp");

		registration = new LicenseStore("jpk");

        registration.openStore();


        copyright();

	}

	/**
	 * Builds the trial main menu. trialMode is set so that Back from the registration form returns
	 * here, and trialCommand offers the way to that form.
	 */
	public void tempMainTrial(){
		trialMode = true;

		// If the icon cannot be loaded the array stays null, and the List is built without images
		// rather than failing.
		Image[] capsuleLogos = null;
		try {
			Image logo = Image.createImage("/capsule.png");
			capsuleLogos = new Image[]{logo, logo, logo, logo, logo, logo, logo, logo};
		} catch (Exception e) {
		}

		// The image array, when present, must have one entry per drug name; a length mismatch
		// makes the List constructor throw IllegalArgumentException.
		mainList = new List(" (c)", List.IMPLICIT, drugNames, capsuleLogos);

		// The ticker scrolls across the top of the menu for as long as the List is shown.
		ticker = new Ticker("Thank you for using MobilePK. This is a 30-day TRIAL version.");
		mainList.setTicker(ticker);

		mainList.addCommand(runCommand);
		mainList.addCommand(trialCommand);
		mainList.addCommand(exitCommand);
		mainList.setCommandListener(this);

		showMainMenu();
	}

	/**
	 * Builds the registered main menu. It differs from the trial menu by having no Register
	 * command and by showing the stored user name in the ticker. The licence store is closed
	 * first, and afterwards only the user name already held in memory is read.
	 */
	public void tempMain(){

		registration.closeStore();
		Image[] capsuleLogos = null;

		try {
			Image logo = Image.createImage("/capsule.png");
			capsuleLogos = new Image[]{logo, logo, logo, logo, logo, logo, logo, logo};
		} catch (Exception e) {
		}

		mainList = new List(" (c)", List.IMPLICIT, drugNames, capsuleLogos);

		ticker = new Ticker("Registered to " + registration.userName + ":- Welcome to JavaPK for Mobile v3.1 "
				+ "(PalmOS PDA/Smartphone, Java-Supported/MIDP Cell Phone (Symbian OS)/Smartphone and WM2003 & WM5 PocketPC/Smartphone), "
				+ "BlackBerry Mobile Phone (RIM), 2003-2007. Sample Labs, Taiwan. Website http://www.dosecalc.example");
		mainList.setTicker(ticker);

		mainList.addCommand(runCommand);
		mainList.addCommand(exitCommand);
		mainList.setCommandListener(this);

		showMainMenu();


		System.out.println("Reg. Name: " + registration.userName);
	}

	/**
	 * Single handler for every screen. It runs independent checks in a fixed order: the back and
	 * exit family, then SCREEN-type list selections, then commands matched by identity. A block
	 * can change currentScreen and later blocks test the new value, so the order matters. For
	 * example, Register on the expired screen is tested against "inputReg" before it switches to
	 * "inputReg", which keeps the freshly built registration form from being submitted in the same
	 * press.
	 */
	public void commandAction(Command c, Displayable s) {

		logMessage("commandAction");

		// Back-like commands. Their effect depends only on currentScreen, which maps each screen
		// to the one that leads back from it.
		if (c == exitCommand || c == backCommand || c == continueCommand || c == tryCommand || c == agreeCommand) {

			// Exit or Back on the main menu or the expired screen ends the application.
			if (currentScreen.equals("MainMenu") || currentScreen.equals("displayExpired")) {
				logMessage("Exit APP");
				registration.closeStore();
				// destroyApp only logs, so the store is closed just before it. notifyDestroyed
				// then tells the platform the MIDlet has finished.
				destroyApp(false);
				notifyDestroyed();
			}
			else if (currentScreen.equals("copyright")) {
				disclaimer();
			}
			else if (currentScreen.equals("disclaimer")) {

				checkRegister();

			}
			else if (currentScreen.equals("inputReg")) {

				// trialMode is true after queryRegister or the trial menu and false after
				// displayExpired. Back therefore leads a trial user to the trial menu and an
				// expired one back to the expired screen.
				if (trialMode) {
				    tempMainTrial();
                } else {
                    displayExpired();
                }
			}
			else if (currentScreen.equals("displayTrial")) {
				// "displayTrial" is never assigned by any builder here; only the remaining
				// branches match screens that are actually built.
				tempMainTrial();
			}
			else if (currentScreen.equals("showConchelp")) {

				showConc();
			}
			else if (currentScreen.equals("showDosehelp")) {

				showDose();
			}
			else if (currentScreen.equals("showConcResult")) {

				showConc();
			}
			else if (currentScreen.equals("showDoseResult")) {

				showDose();
			}
			else if (currentScreen.equals("showDoseResultDraw")) {

				showDoseResult();
			}
			else if (currentScreen.equals("showConcResultDraw")) {

				showConcResult();
			}
			else if (currentScreen.equals("help")) {

				// Back from a help screen returns to the screen that opened it.
				inputSZData();
			}
			else if (currentScreen.equals("showSZResult")) {

				inputSZData();

			}
			else if (currentScreen.equals("InputSZData")) {
				// Leaving the S-Z form clears its saved slots and returns to the method list,
				// which also resets calcCount.
				clearSavedInputs();
				showAlogList();
			}
			else if (currentScreen.equals("inputBayesian") && drugName.equals("Aminoglycoside")) {
				// Only the infusion drugs came from the method list. Back from the other drugs'
				// Bayesian forms falls through to the final branch and returns to the main menu.
				clearSavedInputs();
				showAlogList();
			}
			else if (currentScreen.equals("showMethods") && methodKind.equals("sz")) {
				// Back from the Cp/Dose list returns to the result screen of the method that led
				// there.
				showSZResult();
			}
			else if (currentScreen.equals("showMethods") && methodKind.equals("bayesian")) {
				showBayResult();
			}
			else if (currentScreen.equals("SZHelp")) {
				inputSZData();
			}
			else if (currentScreen.equals("SZRHelp")) {
				showSZResult();
			}
			else if (currentScreen.equals("concHelp")) {

				showConcResult();

			}
			else if (currentScreen.equals("doseHelp")) {

				showDoseResult();

			} else if (currentScreen.equals("readme")) {
				inputSZData();

			}
			else if (currentScreen.equals("showConc") || currentScreen.equals("showDose")) {
				// Redisplays the existing methodList instead of rebuilding it, so the previous
				// highlight is kept.
				display.setCurrent(methodList);
				currentScreen = "showMethods";

			}
			else if (currentScreen.equals("inputDose") || currentScreen.equals("inputCss")) {
				selectedCD();
			}
			else if (currentScreen.equals("outputDose")) {
				inputDose();
			}
			else if (currentScreen.equals("outputCss")) {
				inputCss();
			} else if (currentScreen.equals("selectedCD")) {
				// "selectedCD" is the target/dose choice reached from a non-infusion Bayesian
				// result, so Back rebuilds that result from the model.
				showBayResult();
			}
			else if (currentScreen.equals("showBayResult")) {
				//reuse the field values 
				inputBayesian();
			}
			else if (currentScreen.equals("digoxinHelp")) {
				//reuse the field values 
				inputBayesian();
			}
			else if (currentScreen.equals("cycHelp")) {
				//reuse the field values 
				inputBayesian();
			}
			else if (currentScreen.equals("phenytoinHelp")) {
				//reuse the field values 
				inputBayesian();
			}
			else if (currentScreen.equals("warfarinHelp")) {
				//reuse the field values 
				inputBayesian();
			}
			else if (currentScreen.equals("aminoglycosideHelp")) {
				//reuse the field values 
				inputBayesian();
			}
            else {
				//no new data
				clearSavedInputs();

				// Any other screen, including the method list and the non-infusion Bayesian forms,
				// returns here to the main menu. Saved inputs and calcCount are reset, so the next
				// drug starts blank.
				display.setCurrent(mainList);
				currentScreen = "MainMenu";
				calcCount = 0; //reset to 0;    				
			}

		}

		// Handles SCREEN-type commands, which include the implicit lists' List.SELECT_COMMAND and
		// the Run command. The list that is read is chosen by currentScreen.
		if (c.getCommandType() == Command.SCREEN) {

			if (currentScreen.equals("MainMenu")) {

				int selectedItem = mainList.getSelectedIndex();

				// The case numbers follow the order of drugNames.
				switch (selectedItem) {

					case 0: //Amikacin
						drugLabel = "Amikacin";
						drugName = "Aminoglycoside";
						// Each infusion drug sets its chart range, tick step and starting zoom.
						// For example, Gentamicin uses a range up to 12 with steps of 1 at zoom
						// 10, and Amikacin a range up to 33 with steps of 5 at zoom 3.
						yMax = 33;
						yStep = 5;
						zoomLevel = 3;
						showAlogList();
						break;


					case 1: //Cyclosporin-A
						drugName = "Cyclosporin-A";
						drugLabel = "Cyclosporin-A";
						
						maleValue = "1";
						femaleValue = "0";
						// A new model replaces any earlier one on every selection.
						bayesian = new CyclosporinModel();
						inputBayesian();
						break;

					case 2: //Digoxin
						drugName = "Digoxin";

						maleValue = "1";
						// Female patients get the factor string "0.88" and males "1". The Digoxin
						// calculation passes one of them to the model as its gender parameter.
						femaleValue = "0.88";
						bayesian = new DosingModel();
						inputBayesian();
						break;

					case 3: //Gentamicin
						drugLabel = "Gentamicin";
						drugName = "Aminoglycoside";
						yMax = 12;
						yStep = 1;
						zoomLevel = 10;

						// No model is created for the infusion drugs here; the calc branch creates
						// one per calculation from drugLabel.
						showAlogList();
						break;
						
					case 4: //Phenytoin
						drugName = "Phenytoin";
						bayesian = new PhenytoinModel();
						inputBayesian();
						break;

					case 5: //Tobramycin
						drugLabel = "Tobramycin";
						drugName = "Aminoglycoside";
						yMax = 12;
						yStep = 1;
						zoomLevel = 10;

						showAlogList();
						break;

					case 6: //Vancomycin
						drugLabel = "Vancomycin";
						drugName = "Aminoglycoside";
						yMax = 80;
						yStep = 5;
						zoomLevel = 3;

						showAlogList();
						break;

					case 7: //Warfarin
						drugName = "Warfarin";
						bayesian = new WarfarinModel();
						inputBayesian();
						break;
				} //End of switch of item
			} else if (currentScreen.equals("showAlogList")) {

				// Index 0 starts the two-point S-Z form and index 1 the Bayesian form. methodKind
				// records which was chosen, for the Back path from the Cp/Dose list.
				int i2 = choiceList.getSelectedIndex();

				switch (i2) {
					case 0: //[1] Sawchuk-Zaske method
						methodKind = "sz";
						inputSZData();
						break;
					case 1: //[2] Bayesian method
						methodKind = "bayesian";
						inputBayesian();
						break;
				}

			} else if (currentScreen.equals("queryRegister")) {

				// choiceList here is the list built by queryRegister: 0 opens the registration
				// form and 1 starts the trial.
				int i = choiceList.getSelectedIndex();

				switch (i) {

					case 0:
						inputReg();					
						break;
					case 1:
						tempMainTrial();
						break;
				}
			}
			else if (currentScreen.equals("selectedCD")) {

				// methodList here was built by selectedCD: 0 takes a desired level and computes a
				// dose, and 1 takes a dose and computes the level.
				int i = methodList.getSelectedIndex();

				switch (i) {
					case 0:
						inputDose();
						break;
					case 1:
						inputCss();
						break;
				}
			}

			else if (currentScreen.equals("showMethods")) {

				// methodList here was built by showMethods: 0 turns a desired Cp and Ct into a
				// dose, and 1 turns a dose into Cp and Ct, both through the calculator.
				int i = methodList.getSelectedIndex();

				switch (i) {
					case 0:
						showConc();
						break;
					case 1:
						showDose();
						break;
				}

			}
		}

		// The drugName tests below compare references. They match because drugName is only ever
		// assigned string literals, which Java interns.
		if (c == helpCommand) {
			if (currentScreen.equals("InputSZData")) {
				SZHelp();
			} else if (currentScreen.equals("showSZResult")) {
				SZRHelp();
			} else if (currentScreen.equals("showConc")) {
				showConchelp();
			} else if (currentScreen.equals("showDose")) {
				showDosehelp();
			} else if (currentScreen.equals("showConcResult")) {
				concHelp();
			} else if (currentScreen.equals("showDoseResult")) {
				doseHelp();
			} else if (currentScreen.equals("inputBayesian") && drugName == "Digoxin") {
				digoxinHelp();
			} else if (currentScreen.equals("inputBayesian") && drugName == "Phenytoin") {
				phenytoinHelp();
			} else if (currentScreen.equals("inputBayesian") && drugName == "Aminoglycoside") {
				aminoglycosideHelp();
			} else if (currentScreen.equals("inputBayesian") && drugName == "Cyclosporin-A") {
				cycHelp();
			} else if (currentScreen.equals("inputBayesian") && drugName == "Warfarin") {
				warfarinHelp();
			}

		}

		// About is offered only on the S-Z input form.
		if (c == aboutCommand) {
			readme();
		}
		if (c == disagreeCommand) {
			// Declining the disclaimer closes the licence store and ends the application.
			registration.closeStore();
			destroyApp(false);
			notifyDestroyed();						
		}		
		if (c == graphCommand) {
			// Graph is offered on the two calculator result screens; drawConc plots from whichever
			// one is current.
			drawConc();
		}

		if (c == showDoseCommand) {
			showDose();
		}

		if (c == showConcCommand) {
			showConc();
		}

		if (c == inputDoseCommand) {
			inputDose();
		}
		if (c == inputCssCommand) {
			inputCss();
		}

		if (c == zoomInCommand) {
			// Each press moves one zoom step, held between 1 and 10; for example, ZmIn at 10 stays
			// at 10. The chart is rescaled and repainted in place.
			zoomLevel = zoomLevel + 1;
			if (zoomLevel > 10) {
				zoomLevel = 10;
			}
			draw.setScale(zoomLevel);
			draw.repaint();
		}
		if (c == zoomOutCommand) {
			zoomLevel = zoomLevel - 1;
			if (zoomLevel < 1) {
				zoomLevel = 1;
			}
			draw.setScale(zoomLevel);
			draw.repaint();
		}

		if (c == nextCommand || c == estimateCommand) {

			// The S-Z result and the infusion-drug Bayesian result continue to the
			// calculator-based Cp/Dose list, since showBayResult loaded the model into cal. The
			// other drugs continue to the model-based target/dose list.
			if (currentScreen.equals("showSZResult")) {
				showMethods();
			} else if (currentScreen.equals("showBayResult") && drugName.equals("Aminoglycoside")) {
				showMethods();
			} else if (currentScreen.equals("showBayResult") && !drugName.equals("Aminoglycoside")) {
				selectedCD();
			}
		}

		// trialCommand is a different object from registerCommand despite the shared label, so the
		// registration form it opens is not submitted by the check below in the same press.
		if (c == trialCommand) {
			inputReg();
		}
		if (c == registerCommand && currentScreen.equals("inputReg")) {

            // Read before anything changes, so the empty-name test sees what was typed.
            boolean emptyName = nameField.getString().equals("");

			// The typed name is stored even when the code is rejected, so the form shows it again
			// next time.
			registration.userName = nameField.getString();

			registered = registration.registerKey(codeField.getString());

			// Both a valid code and a name are needed. For example, a valid code with an empty
			// name shows "Name?", while a wrong code shows the serial error whatever the name.
			if (registered && !emptyName) {

				checkRegister();

            } else if  (!registered) {
                popMessage("Error: ","Serial No. is INCORRECT!");
			} else {
				popMessage("Error: ","Name?"); 
			}

		}
		if (c == registerCommand && currentScreen.equals("displayExpired")) {
			inputReg();
		}
		// Calc is handled by the branch whose screen name, and for Bayesian forms whose drugName,
		// matches. Each branch validates in an else-if chain, so only the first failing rule is
		// reported, and nothing is calculated until every rule passes.
		if (c == calcCommand) {
			logMessage("calculate");

			if (currentScreen.equals("showConc")) {

				boolean allvalid = true;

				// Negative numbers are rejected by looking for a minus sign, and zero by the exact
				// text "0".
				if (firstInputField.getString().equals("")) {
					popMessage("Error Message", "No Cp?");
					allvalid = false;
				} else
				if (firstInputField.getString().indexOf("-") > -1 || firstInputField.getString().equals("0")) {
					popMessage("Error Message", "Cp should > 0");
					allvalid = false;
				}
				else if (secondInputField.getString().equals("")) {
					popMessage("Error Message", "No Ct?");
					allvalid = false;
				}
				else if (secondInputField.getString().indexOf("-") > -1 || secondInputField.getString().equals("0")) {
					popMessage("Error Message", "Ct should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(firstInputField.getString()) <= FixedMath.parseFixed(secondInputField.getString()))) {
					// The desired peak must exceed the desired trough; for example, Cp 8 with Ct 1
					// passes, and Cp 1 with Ct 1 fails.
					popMessage("Error Message", "Cp should > Ct");
					allvalid = false;
				}

				if (allvalid) {

					// The desired levels must be set before calcDose runs, and showConcResult
					// reads the computed dose and interval afterwards.
					cal.setDesiredPeak(firstInputField.getString());
					cal.setDesiredTrough(secondInputField.getString());                    
					cal.calcDose();

					showConcResult();

				}

			}
			else if (currentScreen.equals("showDose")) {

				boolean allvalid = true;

				// On this screen nameField and codeField are the dose and interval fields built by
				// showDose, not the registration fields.
				if (nameField.getString().equals("")) {
					popMessage("Error Message", "No Dose?");
					allvalid = false;
				} else if (nameField.getString().indexOf("-")> -1 || nameField.getString().equals("0")) {
					popMessage("Error Message", "Dose should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(nameField.getString()) >= FixedMath.parseFixed("2000"))) {
					popMessage("Error Message", "Dose should < 2000");
					allvalid = false;
				} else if (codeField.getString().equals("")) {
					popMessage("Error Message", "No Tau?");
					allvalid = false;
				}  else
					if (codeField.getString().indexOf("-") > -1 || codeField.getString().equals("0")) {
					popMessage("Error Message", "Tau should > 0");
					allvalid = false;
				} else if (tinDoseField.getString().equals("")) {							
					popMessage("Error Message", "No Tin?");
					allvalid = false;			
				} else if (tinDoseField.getString().indexOf("-") > -1 || tinDoseField.getString().equals("0")) {
					popMessage("Error Message", "Tin should > 0");
					allvalid = false;					
				}
				else if ((FixedMath.parseFixed(tinDoseField.getString()) > FixedMath.parseFixed("2"))) {							
					// The infusion time may be at most 2 and must then be shorter than Tau. For
					// example, Tau 8 with Tin 1 passes, and Tau 1 with Tin 1 fails.
					popMessage("Error Message", "Tin should \u2266 2");
					allvalid = false; 

				} else if (FixedMath.parseFixed(codeField.getString()) <= FixedMath.parseFixed(tinDoseField.getString())) {
					popMessage("Error Message", "Tau should > Tin");
					allvalid = false;
				}

				if (allvalid) {

					// Desired dose, interval and infusion time go in before calcConc runs;
					// showDoseResult then reads the computed peak and trough.
					cal.setDose(nameField.getString());
					cal.setDesiredTau(codeField.getString());
					cal.setDesiredTin(tinDoseField.getString());

					cal.calcConc();

					showDoseResult();
				}
			}
			else if (currentScreen.equals("InputSZData")) {

				logMessage("2c");

				boolean allvalid = true;
				// Clearing here drops any text kept by a help visit. An alert for invalid input
				// returns to this same form, so the typed text is still on screen.
				clearSavedInputs(); //clear existing inputs

				if (szWeightField.getString().equals("")) {
					popMessage("Error Message", "No Bw?");
					allvalid = false;
				} else
				if (szWeightField.getString().indexOf("-") > -1 || szWeightField.getString().equals("0")) {
					popMessage("Error Message", "Bw should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(szWeightField.getString()) >= FixedMath.parseFixed("200"))) {
					popMessage("Error Message", "Bw should < 200");
					allvalid = false;
				} else if (szDoseField.getString().equals("")) {
					popMessage("Error Message", "No Dose?");
					allvalid = false;
				} else if (szDoseField.getString().indexOf("-") > -1 || szDoseField.getString().equals("0")) {
					popMessage("Error Message", "Dose should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(szDoseField.getString()) >= FixedMath.parseFixed("2000"))) {
					popMessage("Error Message", "Dose should < 2000");
					allvalid = false;
				}  else if (szTauField.getString().equals("")) {
					popMessage("Error Message", "No Tau?");
					allvalid = false;
				} else
					if (szTauField.getString().indexOf("-") > -1 || szTauField.getString().equals("0")) {
					popMessage("Error Message", "Tau should > 0");
					allvalid = false;
				} else if (tinField.getString().equals("")) {							
					popMessage("Error Message", "No Tin?");
					allvalid = false;			
				} else if (tinField.getString().indexOf("-") > -1 || tinField.getString().equals("0")) {
					popMessage("Error Message", "Tin should > 0");
					allvalid = false;					
				}
				else if ((FixedMath.parseFixed(tinField.getString()) > FixedMath.parseFixed("2"))) {							
					popMessage("Error Message", "Tin should \u2266 2");
					allvalid = false;
				} else if (tpField.getString().equals("")) {
					popMessage("Error Message", "No Tp?");
					allvalid = false;
				} else if (tpField.getString().indexOf("-") > -1) {
					popMessage("Error Message", "Tp should \u2267 0");
					allvalid = false;
				} else if (cpField.getString().equals("")) {
					popMessage("Error Message", "No Cp?");
					allvalid = false;
				} else if (cpField.getString().indexOf("-") > -1 || cpField.getString().equals("0")) {
					popMessage("Error Message", "Cp should > 0");
					allvalid = false;
				} else if (ttField.getString().equals("")) {
					popMessage("Error Message", "No Tt?");
					allvalid = false;
				}  else
					if (ttField.getString().indexOf("-") > -1 || ttField.getString().equals("0")) {
					popMessage("Error Message", "Tt should > 0");
					allvalid = false;
				} else if (ctField.getString().equals("")) {
					popMessage("Error Message", "No Ct?");
					allvalid = false;
				} else if (ctField.getString().indexOf("-") > -1 || ctField.getString().equals("0")) {
					popMessage("Error Message", "Ct should > 0");
					allvalid = false;
				} else if (FixedMath.parseFixed(cpField.getString()) <= FixedMath.parseFixed(ctField.getString())) {
					// The cross checks run only after each field has passed on its own: Cp above
					// Ct, Tt after Tp, Tau longer than Tin, and Tt no later than Tau minus Tin.
					// For example, Tau 8 and Tin 1 allow Tt up to 7, so Tt 6 passes and Tt 7.5
					// fails.
					popMessage("Error Message", "Cp should > Ct");
					allvalid = false;
				} else if (FixedMath.parseFixed(ttField.getString()) <= FixedMath.parseFixed(tpField.getString())) {
					popMessage("Error Message", "Tt should > Tp");
					allvalid = false;
				} else if (FixedMath.parseFixed(szTauField.getString()) <= FixedMath.parseFixed(tinField.getString())) {
					popMessage("Error Message", "Tau should > Tin");
					allvalid = false;
				} else if (FixedMath.parseFixed(ttField.getString()) > FixedMath.subtract(
						FixedMath.parseFixed(szTauField.getString()), FixedMath.parseFixed(tinField.getString()))) {
					popMessage("Error Message", "Tt should \u2266 (Tau-Tin)");
					allvalid = false;
				}

				if (allvalid) {

					logMessage("SZ-else");

					// Every input must reach cal before calculate runs.
					cal.setDose(szDoseField.getString());
					cal.setWeight(szWeightField.getString());
					cal.setTau(szTauField.getString());
					cal.setTin(tinField.getString());
					cal.setSampleTimes(
							tpField.getString(),
							ttField.getString());  //the pair of Tp, Tt, otherwise the value are not consistent w/ Cp, Ct.
					cal.setMeasuredPeak(cpField.getString());
					cal.setMeasuredTrough(ctField.getString());

					cal.calculate();
					
					// Counting the run makes inputSZData refill from cal when Back returns to the
					// form.
					calcCount++;
					System.out.println("visble=" + calcCount);
					showSZResult();

					// These run after the result form has been built, so the screen shows the
					// values from calculate. The true peak and trough are then written back into
					// cal from their own text form, before any projection or chart reads them.
					cal.setTruePeak(cal.getTruePeak(4));	 
					cal.setTrueTrough(cal.getTrueTrough(4)); 					

				}

				logMessage("SZ-end");

			}
			else if (currentScreen.equals("inputBayesian") && drugName.equals("Digoxin")) {

				boolean allvalid = true;
				clearSavedInputs();

				// Digoxin limits are age under 120, weight under 200, creatinine under 30, dose
				// under 1 mg and Css under 5 ng/mL. For example, a 0.25 mg dose passes and a 1 mg
				// dose fails.
				if (ageField.getString().equals("")) {
					popMessage("Error Message", "No Age?");
					allvalid = false;
				} else
				if (ageField.getString().indexOf("-") > -1 || ageField.getString().equals("0")) {
					popMessage("Error Message", "Age should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(ageField.getString()) >= FixedMath.parseFixed("120"))) {
					popMessage("Error Message", "Age should < 120");
					allvalid = false;
				} else if (weightField.getString().equals("")) {
					popMessage("Error Message", "No Bw?");
					allvalid = false;
				} else if (weightField.getString().indexOf("-") > -1 || weightField.getString().equals("0")) {
					popMessage("Error Message", "Bw should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(weightField.getString()) >= FixedMath.parseFixed("200"))) {
					popMessage("Error Message", "Bw should < 200");
					allvalid = false;
				} else if (creatinineField.getString().equals("")) {
					popMessage("Error Message", "No Scr?");
					allvalid = false;
				} else if (creatinineField.getString().indexOf("-") > -1 || creatinineField.getString().equals("0")) {
					popMessage("Error Message", "Scr should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(creatinineField.getString()) >= FixedMath.parseFixed("30"))) {
					popMessage("Error Message", "Scr should < 30");
					allvalid = false;
				} else if (doseField.getString().equals("")) {
					popMessage("Error Message", "No Dose?");
					allvalid = false;
				} else if (doseField.getString().indexOf("-") > -1 || doseField.getString().equals("0")) {
					popMessage("Error Message", "Dose should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(doseField.getString()) >= FixedMath.parseFixed("1"))) {
					popMessage("Error Message", "Dose should < 1");
					allvalid = false;
				} else if (tauField.getString().equals("")) {
					popMessage("Error Message", "No Tau?");
					allvalid = false;
				} else if (tauField.getString().indexOf("-") > -1 || tauField.getString().equals("0")) {
					popMessage("Error Message", "Tau should > 0");
					allvalid = false;
				} else if (levelField.getString().equals("")) {
					popMessage("Error Message", "No Css?");
					allvalid = false;
				} else if (levelField.getString().indexOf("-") > -1 || levelField.getString().equals("0")) {
					popMessage("Error Message", "Css should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(levelField.getString()) >= FixedMath.parseFixed("5"))) {
					popMessage("Error Message", "Css should < 5");
					allvalid = false;
				}

				if (allvalid) {
					logMessage("Bay-input");

					// The model's parameter numbers do not follow the form order: age goes to 8,
					// creatinine to 9, weight to 3, dose to 4, tau to 5 and the measured level to
					// 6. The infusion branch uses the same numbering.
					bayesian.setParam8(ageField.getString());
					bayesian.setParam3(weightField.getString());
					bayesian.setParam9(creatinineField.getString());
					bayesian.setParam4(doseField.getString());
					bayesian.setParam5(tauField.getString());
					bayesian.setParam6(levelField.getString());

					// Saved so the form re-selects the entry when Back returns from the results.
					genderIndex = genderGroup.getSelectedIndex();
					// The selected label is compared with "Male". This holds because inputBayesian
					// set the labels to "Male"/"Female" for Digoxin.
					bayesian.setParam7(
							(genderGroup.getString(genderGroup.getSelectedIndex()).equals("Male")) ? maleValue : femaleValue);  //the original selected gender string

					// setUpModel runs only after every parameter is set, and showBayResult then
					// reads its estimates.
					bayesian.setUpModel();
					calcCount++;
					System.out.println("visble=" + calcCount);
					showBayResult(); //goto results form 

				} //end of if ... pass the check					 

			}
			else if (currentScreen.equals("inputBayesian") && drugName.equals("Phenytoin")) {

				boolean allvalid = true;
				clearSavedInputs();

				// Phenytoin limits are weight under 200, dose under 600 mg and Css under 100 mg/L.
				if (weightField.getString().equals("")) {
					popMessage("Error Message", "No Bw?");
					allvalid = false;
				} else if (weightField.getString().indexOf("-") > -1 || weightField.getString().equals("0")) {
					popMessage("Error Message", "Bw should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(weightField.getString()) >= FixedMath.parseFixed("200"))) {
					popMessage("Error Message", "Bw should < 200");
					allvalid = false;
				} else if (doseField.getString().equals("")) {
					popMessage("Error Message", "No Dose?");
					allvalid = false;
				} else if (doseField.getString().indexOf("-") > -1 || doseField.getString().equals("0")) {
					popMessage("Error Message", "Dose should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(doseField.getString()) >= FixedMath.parseFixed("600"))) {
					popMessage("Error Message", "Dose should < 600");
					allvalid = false;
				} else if (tauField.getString().equals("")) {
					popMessage("Error Message", "No Tau?");
					allvalid = false;
				} else if (tauField.getString().indexOf("-") > -1 || tauField.getString().equals("0")) {
					popMessage("Error Message", "Tau should > 0");
					allvalid = false;
				} else if (levelField.getString().equals("")) {
					popMessage("Error Message", "No Css?");
					allvalid = false;
				} else if (levelField.getString().indexOf("-") > -1 || levelField.getString().equals("0")) {
					popMessage("Error Message", "Css should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(levelField.getString()) >= FixedMath.parseFixed("100"))) {
                    popMessage("Error Message", "Css should < 100");
                    allvalid = false;
                }

				if (allvalid) {

					logMessage("Bay-input");

					bayesian.setParam3(weightField.getString());
					bayesian.setParam4(doseField.getString());
					bayesian.setParam5(tauField.getString());
					bayesian.setParam6(levelField.getString());

					bayesian.setUpModel();
					calcCount++;
					System.out.println("visble=" + calcCount);
					showBayResult();
				}
			}
			else if (currentScreen.equals("inputBayesian") && drugName.equals("Warfarin")) {

				boolean allvalid = true;
				clearSavedInputs();

				// Warfarin takes only INR, dose and interval, with INR and dose each under 10.
				if (levelField.getString().equals("")) {
					popMessage("Error Message", "No INR?");
					allvalid = false;
				} else if (levelField.getString().indexOf("-") > -1 || levelField.getString().equals("0")) {
					popMessage("Error Message", "INR should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(levelField.getString()) >= FixedMath.parseFixed("10"))) {
                    popMessage("Error Message", "INR should < 10");
                    allvalid = false;
				} else if (doseField.getString().equals("")) {
					popMessage("Error Message", "No Dose?");
					allvalid = false;
				} else if (doseField.getString().indexOf("-") > -1 || doseField.getString().equals("0")) {
					popMessage("Error Message", "Dose should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(doseField.getString()) >= FixedMath.parseFixed("10"))) {
                    popMessage("Error Message", "Dose should < 10");
                    allvalid = false;
				} else if (tauField.getString().equals("")) {
					popMessage("Error Message", "No Tau?");
					allvalid = false;
				} else if (tauField.getString().indexOf("-") > -1 || tauField.getString().equals("0")) {
					popMessage("Error Message", "Tau should > 0");
					allvalid = false;
				}

				if (allvalid) {

					logMessage("Bay-input");

					bayesian.setParam4(doseField.getString());
					bayesian.setParam5(tauField.getString());
					bayesian.setParam6(levelField.getString());

					bayesian.setUpModel();
					calcCount++;
					System.out.println("visble=" + calcCount);
					showBayResult();
				}
			}
			else if (currentScreen.equals("inputBayesian") && drugName.equals("Aminoglycoside")) {

				boolean allvalid = true;
				clearSavedInputs();

				// The infusion drugs need the most inputs. Each input is checked on its own before
				// Ts is compared with Tau minus Tin.
				if (ageField.getString().equals("")) {
					popMessage("Error Message", "No Age?");
					allvalid = false;
				} else if (ageField.getString().indexOf("-") > -1 || ageField.getString().equals("0")) {
					popMessage("Error Message", "Age should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(ageField.getString()) >= FixedMath.parseFixed("120"))) {
					popMessage("Error Message", "Age should < 120");
					allvalid = false;
				} else if (weightField.getString().equals("")) {
					popMessage("Error Message", "No Bw?");
					allvalid = false;
				} else if (weightField.getString().indexOf("-") > -1 || weightField.getString().equals("0")) {
					popMessage("Error Message", "Bw should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(weightField.getString()) >= FixedMath.parseFixed("200"))) {
					popMessage("Error Message", "Bw should < 200");
					allvalid = false;
				} else if (heightField.getString().equals("")) {
					popMessage("Error Message", "No Ht?");
					allvalid = false;
				} else if (heightField.getString().indexOf("-") > -1 || (
						(FixedMath.parseFixed(heightField.getString()) > FixedMath.parseFixed("40")) != true)) {
					// Reached for a minus sign or any height not above 40, so 40 fails and 41
					// passes; heights of 210 or more fail at the next check.
					popMessage("Error Message", "Ht should > 40");
					allvalid = false;
				} else if ((FixedMath.parseFixed(heightField.getString()) >= FixedMath.parseFixed("210"))) {
					popMessage("Error Message", "Ht should < 210");
					allvalid = false;
				} else if (creatinineField.getString().equals("")) {
					popMessage("Error Message", "No Scr?");
					allvalid = false;
				} else if (creatinineField.getString().indexOf("-") > -1 || creatinineField.getString().equals("0")) {
					popMessage("Error Message", "Scr should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(creatinineField.getString()) >= FixedMath.parseFixed("30"))) {
					popMessage("Error Message", "Scr should < 30");
					allvalid = false;
				} else if (doseField.getString().equals("")) {
					popMessage("Error Message", "No Dose?");
					allvalid = false;
				} else if (doseField.getString().indexOf("-") > -1 || doseField.getString().equals("0")) {
					popMessage("Error Message", "Dose should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(doseField.getString()) >= FixedMath.parseFixed("2000"))) {
					popMessage("Error Message", "Dose should < 2000");
					allvalid = false;
				} else if (tauField.getString().equals("")) {
					popMessage("Error Message", "No Tau?");
					allvalid = false;
				} else if (tauField.getString().indexOf("-") > -1 || tauField.getString().equals("0")) {
					popMessage("Error Message", "Tau should > 0");
					allvalid = false;
				} else if (tinField.getString().equals("")) {
					popMessage("Error Message", "No Tin?");
					allvalid = false;
				} else if (tinField.getString().indexOf("-") > -1 || tinField.getString().equals("0")) {
					popMessage("Error Message", "Tin should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(tinField.getString()) > FixedMath.parseFixed("2"))) {
					popMessage("Error Message", "Tin should \u2266 2");
					allvalid = false;
				} else if (sampleTimeField.getString().equals("")) {
					popMessage("Error Message", "No Ts?");
					allvalid = false;
				} else if (sampleTimeField.getString().indexOf("-") > -1) {
					popMessage("Error Message", "Ts should \u2267 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(sampleTimeField.getString()) > FixedMath.subtract(
						FixedMath.parseFixed(tauField.getString()), FixedMath.parseFixed(tinField.getString())))) {
					// Ts may not exceed Tau minus Tin. For example, Tau 8 and Tin 1 allow Ts up to
					// 7, so Ts 7 passes and Ts 7.5 fails.
					popMessage("Error Message", "Ts should \u2266 (Tau - Tin)");
					allvalid = false;
				} else if (levelField.getString().equals("")) {
					popMessage("Error Message", "No Cs?");
					allvalid = false;
				} else if (levelField.getString().indexOf("-") > -1 || levelField.getString().equals("0")) {
					popMessage("Error Message", "Cs should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(levelField.getString()) >= FixedMath.parseFixed("100"))) {
					popMessage("Error Message", "Cs should < 100");
					allvalid = false;
				}

				if (allvalid) {
					logMessage("Bay-input");

					// A fresh model is built for each calculation and chosen by drugLabel:
					// Vancomycin gets ClearanceModel, and the other three drugs get
					// AminoglycosideModel.
					if (drugLabel.equals("Vancomycin")) {
						bayesian = new ClearanceModel();
					} else {
						bayesian = new AminoglycosideModel();
					}

					bayesian.setParam8(ageField.getString());
					bayesian.setParam3(weightField.getString());
					// The weight is also given to cal, which showBayResult then loads with the
					// model for the Cp/Dose projections and the chart.
					cal.setWeight(weightField.getString());
					bayesian.setParam10(heightField.getString());
					bayesian.setParam9(creatinineField.getString());
					bayesian.setParam4(doseField.getString());
					bayesian.setParam5(tauField.getString());
					bayesian.setParam6(levelField.getString());
					genderIndex = genderGroup.getSelectedIndex();
					// Unlike Digoxin, this passes the selected label itself rather than a mapped
					// factor.
					bayesian.setParam7(genderGroup.getString(genderGroup.getSelectedIndex()));
					bayesian.setParam11(sampleTimeField.getString());
					bayesian.setParam12(tinField.getString());

					bayesian.setUpModel();
					calcCount++;
					showBayResult(); //end of if ... pass the check
				}
			}
			else if (currentScreen.equals("inputBayesian") && drugName.equals("Cyclosporin-A")) {

				boolean allvalid = true;
				clearSavedInputs();

				// Cyclosporin-A limits are weight under 200, dose under 2400 mg, post-transplant
				// day under 3650 and trough under 2000 mcg/L.
				if (weightField.getString().equals("")) {
					popMessage("Error Message", "No Bw?");
					allvalid = false;
				} else if (weightField.getString().indexOf("-") > -1 || weightField.getString().equals("0")) {
					popMessage("Error Message", "Bw should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(weightField.getString()) >= FixedMath.parseFixed("200"))) {
					popMessage("Error Message", "Bw should < 200");
					allvalid = false;
				} else if (doseField.getString().equals("")) {
					popMessage("Error Message", "No Dose?");
					allvalid = false;
				} else if (doseField.getString().indexOf("-") > -1 || doseField.getString().equals("0")) {
					popMessage("Error Message", "Dose should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(doseField.getString()) >= FixedMath.parseFixed("2400"))) {
					popMessage("Error Message", "Dose should < 2400");
					allvalid = false;
				} else if (tauField.getString().equals("")) {
					popMessage("Error Message", "No Tau?");
					allvalid = false;
				} else if (tauField.getString().indexOf("-") > -1 || tauField.getString().equals("0")) {
					popMessage("Error Message", "Tau should > 0");
					allvalid = false;
				} else if (ageField.getString().equals("")) {
					popMessage("Error Message", "No PTD?");
					allvalid = false;
				} else if (ageField.getString().indexOf("-") > -1 || ageField.getString().equals("0")) {
					popMessage("Error Message", "PTD should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(ageField.getString()) >= FixedMath.parseFixed("3650"))) {
					popMessage("Error Message", "PTD should < 3650");
					allvalid = false;
				} else if (levelField.getString().equals("")) {
					popMessage("Error Message", "No Ct?");
					allvalid = false;
				} else if (levelField.getString().indexOf("-") > -1 || levelField.getString().equals("0")) {
					popMessage("Error Message", "Ct should > 0");
					allvalid = false;
				} else if ((FixedMath.parseFixed(levelField.getString()) >= FixedMath.parseFixed("2000"))) {
					popMessage("Error Message", "Ct should < 2000");
					allvalid = false;
				}

				if (allvalid) {
					logMessage("Bay-input");

					bayesian.setParam3(weightField.getString());
					bayesian.setParam4(doseField.getString());
					bayesian.setParam5(tauField.getString());
					bayesian.setParam8(ageField.getString());
					bayesian.setParam6(levelField.getString());
					// "Yes" for diltiazem sends the factor "0.629", and "No" sends "1".
					bayesian.setParam7(genderGroup.getString(genderGroup.getSelectedIndex()).equals("Yes") ? "0.629" : "1");

					bayesian.setUpModel();
					calcCount++;
					System.out.println("visble=" + calcCount);
					showBayResult();
				}
			}
			else if (currentScreen.equals("inputDose") && (
					drugName.equals("Digoxin") ||
							drugName.equals("Cyclosporin-A") ||
							drugName.equals("Warfarin") || drugName.equals("Phenytoin")
			)) {

				// Label used in the error texts: "Css" by default, "Ct" for Cyclosporin-A and
				// "INR" for Warfarin, so Warfarin reports "No INR?".
				String dosingTarget = "Css";
				if (drugName.equals("Cyclosporin-A")) {
					dosingTarget = "Ct";
				} if (drugName.equals("Warfarin")) {
					dosingTarget = "INR";
				}

				boolean allvalid = true;

				if (firstInputField.getString().equals("")) {
					popMessage("Error Message", "No " + dosingTarget + "?");
					allvalid = false;
				} else if (firstInputField.getString().indexOf("-") > -1 || firstInputField.getString().equals("0")) {
					popMessage("Error Message", dosingTarget + " should > 0");
					allvalid = false;
				} else if (secondInputField.getString().equals("")) {
					popMessage("Error Message", "No Tau?");
					allvalid = false;
				} else if (secondInputField.getString().indexOf("-") > -1 || secondInputField.getString().equals("0")) {
					popMessage("Error Message", "Tau should > 0");
					allvalid = false;
				}

				if (allvalid) {

					// The desired level goes to parameter 2 and the interval to 5 before
					// refreshStep runs; outputDose then reads the computed dose from parameter 1.
					bayesian.setParam2(firstInputField.getString());
					bayesian.setParam5(secondInputField.getString());
					bayesian.refreshStep();

					outputDose();

				}
			}
			else if (currentScreen.equals("inputCss") && (
					drugName.equals("Digoxin") ||
							drugName.equals("Cyclosporin-A") ||
							drugName.equals("Warfarin") || drugName.equals("Phenytoin")
			)) {

				// Phenytoin also checks the daily rate, dose divided by tau times 24, against the
				// estimate shown as Vmax on the result screen. For example, 300 mg every 12 hr
				// gives 600 mg/day, which is rejected when that estimate is 500. The error text
				// prints the rate with no decimals.
				boolean allvalid = true;

				if (firstInputField.getString().equals("")) {   //Dose
					popMessage("Error Message", "No Dose?");
					allvalid = false;
				} else if (firstInputField.getString().indexOf("-") > -1 || firstInputField.getString().equals("0")) {
					popMessage("Error Message", "Dose should > 0");
					allvalid = false;
				} else if (secondInputField.getString().equals("")) {
					popMessage("Error Message", "No Tau?");
					allvalid = false;
				} else if (secondInputField.getString().indexOf("-") > -1 || secondInputField.getString().equals("0")) {
					popMessage("Error Message", "Tau should > 0");
					allvalid = false;
				} else if ( 
					drugName.equals("Phenytoin") && FixedMath.multiply(FixedMath.divide(FixedMath.parseFixed(firstInputField.getString()), FixedMath.parseFixed(secondInputField.getString())), FixedMath.parseFixed("24")) >= FixedMath.parseFixed(bayesian.getEstimateLabel(4, 1))) {
					//the daily dosing rate must stay below Vmax
					popMessage("Error Message", "*** The Dosing Rate (" + FixedMath.formatFixedDigits(FixedMath.multiply(FixedMath.divide(FixedMath.parseFixed(firstInputField.getString()), FixedMath.parseFixed(secondInputField.getString())), FixedMath.parseFixed("24")), 0) + " mg/day) has been greater than Vmax (" + bayesian.getEstimateLabel(0, 1) + " mg/day). You have to reduce the daily dose!");
					// Ends this pass with the form still on screen, so the user can lower the dose
					// or lengthen tau and press Calc again.
					allvalid = false;
				}

				if (allvalid) {

					// The dose goes to parameter 1 and the interval to 5 before finishStep runs;
					// outputCss reads the predicted level from parameter 2.
					bayesian.setParam1(firstInputField.getString());
					bayesian.setParam5(secondInputField.getString());					
					bayesian.finishStep();

					outputCss();
				}
			}
		}
	}

	/**
	 * Shows the two-point results held in cal after calculate. Est. goes on to the Cp/Dose list,
	 * and Help explains the abbreviations.
	 */
	public void showSZResult() {

		logMessage("showSZResult");

		Form f = new Form(" pt's PK parameters");
		// Each line reads a value computed by the last calculate, so this form is only meaningful
		// after a successful S-Z calculation.
		f.append(new StringItem("True Cp: ", cal.getTruePeak(4) + " mg/L"));
		f.append(new StringItem("True Ct: ", cal.getTrueTrough(4) + " mg/L"));
		f.append(new StringItem("kel: ", cal.getKel(4) + " 1/hr"));
		f.append(new StringItem("T1/2: ", cal.getHalfLife(4) + " hr"));
		f.append(new StringItem("Vd: ", cal.getVd(4) + " L/kg"));
		f.append(new StringItem("Cl: ", cal.getCl(4) + " L/hr/kg"));
		f.append(new StringItem("RE: ", cal.getRelativeError(4) + " %"));

		f.addCommand(backCommand);
		f.addCommand(estimateCommand);
		f.addCommand(helpCommand);
		f.setCommandListener(this);

		display.setCurrent(f);
		currentScreen = "showSZResult";

	}

	/**
	 * Builds the result form for drugName from the model's estimates, deviations and fitted level,
	 * with the observed level beside them for comparison. This form has no Help. Back returns to
	 * the input form, which refills from the model because calcCount is nonzero.
	 */
	public void showBayResult() {

		logMessage("showBayResult:" + drugName);

		Form f = new Form(" Pt's PK parameters");

		if (drugName.equals("Digoxin")) {

			f.append(new StringItem("Cl/F: ", bayesian.getEstimateLabel(4, 1) + " L/hr"));
			f.append(new StringItem(" (S.D.: ", bayesian.getDeviationLabel(4, 1) + ")"));

			// The residual text from the fit is shown with every drug's result, just before the
			// predicted level.
			f.append(new StringItem(" (Final SS: ", bayesian.getResidualText(4) + ")"));
			f.append(new StringItem("Cpr-ss: ", bayesian.getObjectiveText(4) + " ng/mL"
					+ " \n(Obs.= " + bayesian.getParam6(2) + " ng/mL)"));

		} else if (drugName.equals("Phenytoin")) {

			f.append(new StringItem("Vmax: ", bayesian.getEstimateLabel(4, 1) + " mg/day"));
			f.append(new StringItem(" (S.D.: ", bayesian.getDeviationLabel(4, 1) + ")"));
			f.append(new StringItem("Km: ", bayesian.getEstimateLabel(4, 2) + " mg/L"));
			f.append(new StringItem(" (S.D.: ", bayesian.getDeviationLabel(4, 2) + ")"));

			f.append(new StringItem(" [Final SS: ", bayesian.getResidualText(4) + "]"));
			f.append(new StringItem("Cpr-ss: ", bayesian.getObjectiveText(4) + " mg/L"
					+ " \n(Obs.= " + bayesian.getParam6(2) + " mg/L)"));

		} else if (drugName.equals("Warfarin")) {

			f.append(new StringItem("m: ", bayesian.getEstimateLabel(4, 1) + " %"));
			f.append(new StringItem(" (S.D.: ", bayesian.getDeviationLabel(4, 1) + ")"));
			f.append(new StringItem("Cmax: ", bayesian.getEstimateLabel(4, 2) + " mg/L"));
			f.append(new StringItem(" (S.D.: ", bayesian.getDeviationLabel(4, 2) + ")"));
			f.append(new StringItem("k: ", bayesian.getEstimateLabel(4, 3) + " /day"));
			f.append(new StringItem(" (S.D.: ", bayesian.getDeviationLabel(4, 3) + ")"));
			f.append(new StringItem("Cl: ", bayesian.getEstimateLabel(4, 4) + " L/day"));
			f.append(new StringItem(" (S.D.: ", bayesian.getDeviationLabel(4, 4) + ")"));
			f.append(new StringItem("V: ", bayesian.getEstimateLabel(4, 5) + " L"));
			f.append(new StringItem(" (S.D.: ", bayesian.getDeviationLabel(4, 5) + ")"));
			f.append(new StringItem(" [Final SS: ", bayesian.getResidualText(4) + "]"));
			f.append(new StringItem("INR-ss: ", bayesian.getObjectiveText(4) + "  "
					+ "\n(Obs.= " + bayesian.getParam6(2) + " )"));

		} else if (drugName.equals("Aminoglycoside")) {

			// Clearance and volume are divided by the body weight held in parameter 3 to give
			// per-kilogram values; for example, a clearance of 6 L/hr for 60 kg shows as 0.1
			// L/hr/kg.
			f.append(new StringItem("Cl: ", FixedMath.formatFixed((FixedMath.divide(FixedMath.parseFixed(bayesian.getEstimateLabel(4, 1)), FixedMath.parseFixed(bayesian.getParam3(4))))) + " L/hr/kg"));			
			f.append(new StringItem(" (S.D.: ", FixedMath.formatFixed((FixedMath.divide(FixedMath.parseFixed(bayesian.getDeviationLabel(4, 1)), FixedMath.parseFixed(bayesian.getParam3(4))))) + ")"));

			f.append(new StringItem("Vd: ", FixedMath.formatFixed((FixedMath.divide(FixedMath.parseFixed(bayesian.getEstimateLabel(4, 2)), FixedMath.parseFixed(bayesian.getParam3(4))))) + " L/kg"));						
			f.append(new StringItem(" (S.D.: ", FixedMath.formatFixed((FixedMath.divide(FixedMath.parseFixed(bayesian.getDeviationLabel(4, 2)), FixedMath.parseFixed(bayesian.getParam3(4))))) + ")"));
									
			f.append(new StringItem(" [Final SS: ", bayesian.getResidualText(4) + "]"));
			f.append(new StringItem("Cs-pr: ", bayesian.getParam17(4) + " mg/L" + " \n(Obs.= " + bayesian.getParam6(2) + " mg/L" + ")"));		
			f.append(new StringItem("Cmax-ss: ", bayesian.getParam16(4) + " mg/L"));			
			f.append(new StringItem("Cmin-ss: ", bayesian.getParam18(4) + " mg/L"));						

			// Loading the model into cal lets the calculator-based Cp/Dose screens and the chart
			// work from the Bayesian result.
			cal.loadModel(bayesian);

		} else if (drugName.equals("Cyclosporin-A")) {
			f.append(new StringItem("Cl/F: ", FixedMath.formatFixed((FixedMath.divide(FixedMath.parseFixed(bayesian.getEstimateLabel(4, 1)), FixedMath.parseFixed(bayesian.getParam3(4))))) + " L/hr/kg"));
			f.append(new StringItem(" (S.D.:", FixedMath.formatFixed((FixedMath.divide(FixedMath.parseFixed(bayesian.getDeviationLabel(4, 1)), FixedMath.parseFixed(bayesian.getParam3(4))))) + ")"));

			f.append(new StringItem(" [Final SS: ", bayesian.getResidualText(4) + "]"));
			f.append(new StringItem("Ct-pr: ", bayesian.getObjectiveText(4) + " mcg/L" + " \n(Obs.= " + bayesian.getParam6(2) + " mcg/L)"));
		}

		f.addCommand(backCommand);
		f.addCommand(estimateCommand);
		f.setCommandListener(this);


		display.setCurrent(f);
		currentScreen = "showBayResult";

	}

	/**
	 * Shows a modal alert that stays until dismissed. Display then returns to the screen that was
	 * current, and currentScreen is left unchanged, so commands from that screen still dispatch
	 * correctly.
	 */
	public void popMessage(String myTitle, String myMessage) {

		logMessage("popMessage");

		Alert errorMessage = new Alert(myTitle, myMessage, null, AlertType.INFO);
		errorMessage.setTimeout(Alert.FOREVER);

		display.setCurrent(errorMessage);

	}

	/**
	 * Offers the two calculator projections; commandAction maps index 0 to showConc and index 1 to
	 * showDose.
	 */
	public void showMethods() {

		logMessage("showMethods");

		methodList = new List("Select a method", Choice.IMPLICIT);

		methodList.append("[1] Cp --> Dose", null);
		methodList.append("[2] Dose --> Cp", null);

		methodList.addCommand(backCommand);
		methodList.setCommandListener(this);

		display.setCurrent(methodList);
		currentScreen = "showMethods";

	}

	/**
	 * Offers the model-based projections for the non-infusion drugs, naming the level after the
	 * drug; index 0 leads to inputDose and index 1 to inputCss.
	 */
	public void selectedCD() {

		logMessage("selectedCD");

		String dosingTarget = "Css";
				 
		if (drugName.equals("Cyclosporin-A")) {
			dosingTarget = "Ct";
		} if (drugName.equals("Warfarin")) {			 
			dosingTarget = "INR";
		}

		methodList = new List("Select a method", Choice.IMPLICIT);

		methodList.append("[1] desired " + dosingTarget + " --> Dose", null);
		methodList.append("[2] desired Dose --> " + dosingTarget, null);

		methodList.addCommand(backCommand);
		methodList.setCommandListener(this);

		display.setCurrent(methodList);
		currentScreen = "selectedCD";

	}

	/**
	 * Form for a desired level and interval, prefilled with the model's last target and interval.
	 * Calc sends both to the model and shows outputDose.
	 */
	public void inputDose() {

		logMessage("inputDose");

		Form f = new Form(" Enter desired");

		if (drugName.equals("Digoxin")) {

			firstInputField = new TextField("Css(ng/mL):", null, 8, TextField.DECIMAL);
			firstInputField.setString(bayesian.getParam2(4));
			f.append(firstInputField);

			secondInputField = new TextField("Tau(hr):", null, 8, TextField.DECIMAL);
			secondInputField.setString(bayesian.getParam5(4));
			f.append(secondInputField);

		} else if (drugName.equals("Phenytoin")) {

			firstInputField = new TextField("Css(mg/L):", null, 8, TextField.DECIMAL);
			firstInputField.setString(bayesian.getParam2(4));
			f.append(firstInputField);

			secondInputField = new TextField("Tau(hr):", null, 8, TextField.DECIMAL);
			secondInputField.setString(bayesian.getParam5(4));
			f.append(secondInputField);

		}  else if (drugName.equals("Warfarin")) {

			firstInputField = new TextField("INR:", null, 8, TextField.DECIMAL);
			firstInputField.setString(bayesian.getParam2(4));
			f.append(firstInputField);

			secondInputField = new TextField("Tau(day):", null, 8, TextField.DECIMAL);
			secondInputField.setString(bayesian.getParam5(4));
			f.append(secondInputField);

		} else if (drugName.equals("Cyclosporin-A")) {

			firstInputField = new TextField("Ct(mcg/L):", null, 8, TextField.DECIMAL);
			firstInputField.setString(bayesian.getParam2(4));
			f.append(firstInputField);

			secondInputField = new TextField("Tau(hr):", null, 8, TextField.DECIMAL);
			secondInputField.setString(bayesian.getParam5(4));
			f.append(secondInputField);
		} 

		f.addCommand(backCommand);
		f.addCommand(calcCommand);
		f.setCommandListener(this);

		display.setCurrent(f);
		currentScreen = "inputDose";

	}

	/**
	 * Form for a dose and interval, prefilled from the model. Calc checks them and shows
	 * outputCss.
	 */
	public void inputCss() {

		logMessage("inputCss:" + drugName);

		Form f = new Form(" Enter desired");

		if (drugName.equals("Digoxin")) {

			firstInputField = new TextField("Dose(mg):", null, 8, TextField.DECIMAL);
			firstInputField.setString(bayesian.getParam1(4));
			f.append(firstInputField);

			secondInputField = new TextField("Tau(hr):", null, 8, TextField.DECIMAL);
			secondInputField.setString(bayesian.getParam5(4));
			f.append(secondInputField);

		} else if (drugName.equals("Phenytoin")) {

			firstInputField = new TextField("Dose(mg):", null, 8, TextField.DECIMAL);
			firstInputField.setString(bayesian.getParam1(4));
			f.append(firstInputField);

			secondInputField = new TextField("Tau(hr):", null, 8, TextField.DECIMAL);
			secondInputField.setString(bayesian.getParam5(4));
			f.append(secondInputField);

		} else if (drugName.equals("Warfarin")) {

			firstInputField = new TextField("Dose(mg):", null, 8, TextField.DECIMAL);
			firstInputField.setString(bayesian.getParam1(4));
			f.append(firstInputField);

			secondInputField = new TextField("Tau(day):", null, 8, TextField.DECIMAL);
			secondInputField.setString(bayesian.getParam5(4));
			f.append(secondInputField);

		} else if (drugName.equals("Cyclosporin-A")) {

			firstInputField = new TextField("Dose(mg):", null, 8, TextField.DECIMAL);
			firstInputField.setString(bayesian.getParam1(4));
			f.append(firstInputField);

			secondInputField = new TextField("Tau(hr):", null, 8, TextField.DECIMAL);
			secondInputField.setString(bayesian.getParam5(4));
			f.append(secondInputField);
		}

		f.addCommand(backCommand);
		f.addCommand(calcCommand);
		f.setCommandListener(this);

		display.setCurrent(f);
		currentScreen = "inputCss";

	}

	/**
	 * Shows the desired level, the interval and the computed dose read back from the model after
	 * refreshStep, followed by a legend. D->C switches to the dose-to-level form, and Back returns
	 * to inputDose.
	 */
	public void outputDose() {

		logMessage("outputDose:" + drugName);

		Form f = new Form(" Results, Css to Dose");

		if (drugName.equals("Digoxin")) {

			f.append(new StringItem("Css(d):", bayesian.getParam2(2) + " ng/mL"));
			f.append(new StringItem("Tau:", bayesian.getParam5(2) + " hr"));
			f.append(new StringItem("Dose(c):", bayesian.getParam1(3) + " mg"));
			f.append(new StringItem("\nCss(d):", "\ndesired Css"));
			f.append(new StringItem("Tau:", "dosing interval"));
			f.append(new StringItem("Dose(c):", "calc. dose"));
		} else if (drugName.equals("Phenytoin")) {

			f.append(new StringItem("Css(d):", bayesian.getParam2(2) + " mg/L"));
			f.append(new StringItem("Tau:", bayesian.getParam5(2) + " hr"));
			f.append(new StringItem("Dose(c):", bayesian.getParam1(2) + " mg"));
			f.append(new StringItem("\nCss(d):", "\ndesired Css"));
			f.append(new StringItem("Tau:", "dosing interval"));
			f.append(new StringItem("Dose(c):", "calc. dose"));
		} else if (drugName.equals("Warfarin")) {

			f.append(new StringItem("INR(d):", bayesian.getParam2(2) + " mg/L"));
			f.append(new StringItem("Tau:", bayesian.getParam5(2) + " day"));
			f.append(new StringItem("Dose(c):", bayesian.getParam1(2) + " mg"));
			f.append(new StringItem("\nINR(d):", "\ndesired INR"));
			f.append(new StringItem("Tau:", "dosing interval"));
			f.append(new StringItem("Dose(c):", "calc. dose"));
		}  else if (drugName.equals("Cyclosporin-A")) {

			f.append(new StringItem("Ct(d):", bayesian.getParam2(2) + " mcg/L"));
			f.append(new StringItem("Tau:", bayesian.getParam5(2) + " hr"));
			f.append(new StringItem("Dose(c):", bayesian.getParam1(2) + " mg"));
			f.append(new StringItem("\nCt(d):", "\ndesired Ct"));
			f.append(new StringItem("Tau:", "dosing interval"));
			f.append(new StringItem("Dose(c):", "calc. dose"));
		}

		f.addCommand(backCommand);
		f.addCommand(inputCssCommand);
		f.setCommandListener(this);

		display.setCurrent(f);
		currentScreen = "outputDose";

	}

	/**
	 * Shows the dose, the interval and the predicted level after finishStep. C->D switches to the
	 * level-to-dose form, and Back returns to inputCss.
	 */
	public void outputCss() {

		logMessage("outputDose:" + drugName);

        Form f = new Form(" Results, Dose to Css");

		if (drugName.equals("Digoxin")) {

			f.append(new StringItem("Dose(d): ", bayesian.getParam1(3) + " mg"));
			f.append(new StringItem("Tau: ", bayesian.getParam5(2) + " hr"));
			f.append(new StringItem("Css(c): ", bayesian.getParam2(2) + " ng/mL"));
			f.append(new StringItem("\nDose(d):", "\ndesired dose"));
			f.append(new StringItem("Tau:", "dosing interval"));
			f.append(new StringItem("Css(c):", "calc. Css"));
		} else if (drugName.equals("Phenytoin")) {

			f.append(new StringItem("Dose(d): ", bayesian.getParam1(2) + " mg"));
			f.append(new StringItem("Tau: ", bayesian.getParam5(2) + " hr"));
			f.append(new StringItem("Css(c): ", bayesian.getParam2(2) + " mg/L"));
			f.append(new StringItem("\nDose(d): ", "\ndesired dose"));
			f.append(new StringItem("Tau: ", "dosing interval"));
			f.append(new StringItem("Css(c): ", "calc. Css"));
		} else if (drugName.equals("Warfarin")) {

			f.append(new StringItem("Dose(d): ", bayesian.getParam1(2) + " mg"));
			f.append(new StringItem("Tau: ", bayesian.getParam5(2) + " day"));
			f.append(new StringItem("INR(c): ", bayesian.getParam2(2) + " "));
			f.append(new StringItem("\nDose(d): ", "\ndesired dose"));
			f.append(new StringItem("Tau: ", "dosing interval"));
			f.append(new StringItem("INR(c): ", "calc. INR"));
		} else if (drugName.equals("Cyclosporin-A")) {

			f.append(new StringItem("Dose(d): ", bayesian.getParam1(2) + " mg"));
			f.append(new StringItem("Tau: ", bayesian.getParam5(2) + " hr"));
			f.append(new StringItem("Ct(c): ", bayesian.getParam2(2) + " mcg/L"));
			f.append(new StringItem("\nDose(d):", "\ndesired dose"));
			f.append(new StringItem("Tau:", "dosing interval"));
			f.append(new StringItem("Ct(c):", "calc. trough conc."));
		}

		f.addCommand(backCommand);
		f.addCommand(inputDoseCommand);
		f.setCommandListener(this);

		display.setCurrent(f);
		currentScreen = "outputCss";

	}

	/**
	 * Asks for the desired peak and trough, prefilled with the calculator's last computed values;
	 * Calc runs calcDose.
	 */
	public void showConc() {

		logMessage("showConc");

		Form f = new Form(" Enter desired");

		firstInputField = new TextField("Cp(mg/L):", null, 8, TextField.DECIMAL);
		firstInputField.setString(cal.getCalcPeak(4));
		f.append(firstInputField);

		secondInputField = new TextField("Ct(mg/L):", null, 8, TextField.DECIMAL);
		secondInputField.setString(cal.getCalcTrough(4));
		f.append(secondInputField);

		f.addCommand(backCommand);
		f.addCommand(calcCommand);
		f.addCommand(helpCommand);
		f.setCommandListener(this);

		display.setCurrent(f);
		currentScreen = "showConc";

	}

	/**
	 * Shows the results of calcDose from cal. Graph plots them, and D->C opens the dose entry
	 * form.
	 */
	public void showConcResult() {

		logMessage("showConcResult");

		Form f = new Form(" Results, Conc.--> Dose");

		f.append(new StringItem("Cp(d): ", cal.getDesiredPeak(2) + " mg/L"));
		f.append(new StringItem("Ct(d): ", cal.getDesiredTrough(2) + " mg/L"));
		f.append(new StringItem("Dose(c): ", cal.getCalcDose(2) + " mg"));
		f.append(new StringItem("Tau(c): ", cal.getCalcTau(2) + " hr"));
		f.append(new StringItem("Tin: ", cal.getTin(2) + " hr"));
		f.append(new StringItem("\nCp(d):", "\ndesired peak conc."));
		f.append(new StringItem("Ct(d):", "desired trough conc."));
		f.append(new StringItem("Dose(c):", "calc. dose"));
		f.append(new StringItem("Tau(c):", "calc. interval"));
		f.append(new StringItem("Tin:", "inf. time"));

		f.addCommand(backCommand);
		f.addCommand(graphCommand);
		f.addCommand(showDoseCommand);
		f.setCommandListener(this);

		display.setCurrent(f);
		currentScreen = "showConcResult";

	}

	/**
	 * Asks for dose, interval and infusion time, prefilled from cal. nameField and codeField are
	 * reused here as the dose and interval fields.
	 */
	public void showDose() {

		logMessage("showDose");

		Form f = new Form(" Enter desired");

		nameField = new TextField("Dose(mg):", null, 7, TextField.DECIMAL);
		nameField.setString(cal.getDose(2));
		f.append(nameField);

		codeField = new TextField("Tau(hr):", null, 7, TextField.DECIMAL);
		codeField.setString(cal.getTau(2));
		f.append(codeField);

		tinDoseField = new TextField("Tin(hr):", null, 7, TextField.DECIMAL);
		tinDoseField.setString(cal.getTin(2));
		f.append(tinDoseField);

		f.addCommand(backCommand);
		f.addCommand(calcCommand);
		f.addCommand(helpCommand);
		f.setCommandListener(this);

		display.setCurrent(f);
		currentScreen = "showDose";

	}

	/**
	 * Shows the results of calcConc. Graph plots them, and C->D opens the level entry form.
	 */
	public void showDoseResult() {

		logMessage("showDoseResule");

		Form f = new Form(" Results, Dose --> Conc.");

		f.append(new StringItem("Dose(d): ", cal.getDesiredDose(2) + " mg"));
		f.append(new StringItem("Tau(d): ", cal.getDesiredTau(2) + " hr"));
		f.append(new StringItem("Tin: ", cal.getDesiredTin(2) + " hr"));
		f.append(new StringItem("Cp(c): ", cal.getCalcPeak(2) + " mg/L"));
		f.append(new StringItem("Ct(c): ", cal.getCalcTrough(2) + " mg/L"));
		f.append(new StringItem("\nDose(d):", "\ndesired dose"));
		f.append(new StringItem("Tau(d):", "desired interval"));
		f.append(new StringItem("Tin(d):", "desired inf. time"));
		f.append(new StringItem("Cp(c):", "calc. peak conc."));
		f.append(new StringItem("Ct(c):", "calc. trough conc."));

		f.addCommand(backCommand);
		f.addCommand(graphCommand);
		f.addCommand(showConcCommand);
		f.setCommandListener(this);

		display.setCurrent(f);
		currentScreen = "showDoseResult";

	}

	/**
	 * Builds a 17-point concentration-time polyline from cal and shows it on a chart: the origin,
	 * the end of the first infusion, then alternating infusion and elimination points. All decay
	 * steps run on two separate PkCalculator instances loaded through copyFrom, so decayPeak is
	 * never called on cal itself. With an integer Tau of 8 and Tin of 1, the x values run 0, 1, 8,
	 * 9, 16 and so on up to 64, covering eight intervals.
	 */
	public void drawConc() {

		logMessage("drawConc");

		//the points of the concentration-time line graph
		int[] x = new int[17];
		int[] y = new int[17];

		x[0] = 0;
		y[0] = 0;

		int diffval;
		PkCalculator cal1 = new PkCalculator(); // for drawing
		PkCalculator cal2 = new PkCalculator(); // for drawing

		// cal1 starts from the state of cal. Tau minus Tin, taken as integers, then gives the
		// width of each elimination step; for example, 8 minus 1 gives 7.
		cal1.copyFrom(cal);
		//time between the end of an infusion and the next dose
		diffval = cal1.getTauValue(Integer.toString(2)) - cal1.getTinValue(Integer.toString(2));

		System.out.println("***tau=" + cal1.getTauValue(Integer.toString(2)));

		System.out.println("***Cmax=" + cal1.getMeasuredPeak(4));
		System.out.println("***Cnp=" + cal1.getCalcPeak(4));
		System.out.println("***Cdp=" + cal1.getDesiredPeak(4));

		System.out.println("diffval =" + diffval);

		x[1] = cal1.getTinValue(Integer.toString(2));
		// The first peak comes from either the concentration-to-dose or the dose-to-concentration
		// result, depending on which result screen opened the chart.
		y[1] = currentScreen.equals("showConcResult") ? cal1.getPeakPointForConc(Integer.toString(1)) : cal1.getPeakPointForDose(Integer.toString(1));

		System.out.println("***lineX[1]=" + x[1] + "  lineY[1]=" + y[1]);

		x[2] = x[1] + diffval;

		// Integer division halves the step, so a step of 7 passes 3.
		cal1.decayPeak(diffval / 2);

		y[2] = cal1.getLevelPoint(Integer.toString(1));

		System.out.println("***lineX[2]=" + x[2] + "  lineY[2]=" + y[2]);

		cal2.copyFrom(cal1);

		// Odd indices advance x by Tin and even ones by Tau minus Tin. Each y adds the decayed
		// level from cal2 to the first peak or the first elimination point, so every later point
		// builds on the first interval.
		for (int m = 3; m < x.length; m++) {

			if (m % 2 == 1) {  //infusion phase
				x[m] = x[m - 1] + cal1.getTinValue(Integer.toString(2));
				cal2.decayPeak((diffval / 2) + cal2.getTinValue("1"));
				y[m] = y[1] + cal2.getLevelPoint(Integer.toString(1));
			} else {   //elimination phase
				x[m] = x[m - 1] + diffval;
				cal2.decayPeak((diffval / 2) + cal2.getTauValue("1"));
				y[m] = y[2] + cal2.getLevelPoint(Integer.toString(1));
				System.out.println("Cp:" + cal2.getLevelPoint(Integer.toString(1)));
			}
			System.out.println("***lineX[" + m + "]=" + x[m] + "  lineY[" + m + "]=" + y[m]);
			// The point just plotted becomes the measured peak for the next step. cal2 is then
			// reloaded from it.
			cal1.setMeasuredPeak("" + y[m]);
			cal2.copyFrom(cal1);

		}

		// Uses the range and tick step chosen on the main menu; origin and scale are set before
		// the canvas is shown.
		draw = new ConcentrationChart(x, y, yMax, yStep);
		draw.origin = 20;
		draw.setScale(zoomLevel);

		draw.addCommand(backCommand);
		draw.addCommand(zoomInCommand);
		draw.addCommand(zoomOutCommand);
		draw.setCommandListener(this);		 
		display.setCurrent(draw);
		// Appending "Draw" records which result screen the chart came from, so Back can rebuild
		// that screen.
		currentScreen = currentScreen + "Draw";

		logMessage("currentScreen:" + currentScreen);

	}

	/**
	 * Shows a fixed text about the S-Z method; the text must fit the 512-character limit given to
	 * the TextBox, or setString throws IllegalArgumentException. Back returns to the S-Z form.
	 */
	public void readme() {

        TextBox t = new TextBox("About me", null, 512, TextField.ANY);
        t.setString("Sawchuk-Zaske method for aminoglycosides\n" + "Ref.: Sawchuk, RJ; Zaske, DE.  Pharmacokinetics of dosing regimens which utilize multiple intravenous infusions: gentamicin in burns patients. J. Pharmacokinetics and Biopharmaceutics, 1976 (4): 183-195.\n" + "PK Model:one compartment, i.v. infusion, 1st-order elimination, at steady-state\n" + "PK parameters estimated:Vd & kel (t1/2, Cl)\n" + "Blood sample required:Cmax-ss & Cmin-ss\n" + "prediction error:depend on ration of t1/2/inf. time."
                + "\n");

        t.addCommand(backCommand);
        t.setCommandListener(this);
        display.setCurrent(t);
        currentScreen = "readme";
    }


	//unregistered: ask on a new store, else run the trial until it expires
	public void checkRegister() {

	    if (!registration.registered) {
	        // A new store means first run, where the user is asked whether to register now.
	        // Otherwise the trial runs until the store reports expiry.
	        if (registration.newStore) {
                queryRegister();
            } else if (!registration.newStore) {
                System.out.println("isOverTime = " + registration.isExpired());
                if (registration.isExpired()) {
                    displayExpired();
                } else {
                    tempMainTrial();
                }
            }
        } else {
	        // Registered users go straight to the full menu.
	        tempMain();
        }

    }


	/**
	 * Registration form, with name and code prefilled from the store's user name and status
	 * message, plus the stored first-use date. Register is checked in commandAction, and Back goes
	 * to the trial menu or the expired screen according to trialMode.
	 */
	public void inputReg() {

		logMessage("inputReg");

		Form f = new Form("Register");

		ticker = new Ticker("Unregistered version!");
		f.setTicker(ticker);

		nameField = new TextField("User Name:", null, 18, TextField.ANY);
		nameField.setString(registration.userName);
		f.append(nameField);

		codeField = new TextField("Reg. Code:", null, 18, TextField.ANY);
		codeField.setString(registration.statusMessage);
		f.append(codeField);

		DateField df = new DateField("First Using Date:", DateField.DATE);
		// The DateField shows the date the store reports as first use.
		df.setDate(registration.getInstallDate());
		f.append(df);

		f.addCommand(backCommand);
		f.addCommand(registerCommand);
		f.setCommandListener(this);
		currentScreen = "inputReg";
		display.setCurrent(f);

	}

	/**
	 * Splash canvas shown at start; if the image cannot be loaded, LogoCanvas gets null. Its Next
	 * command is typed BACK, and the back block moves it on to the disclaimer.
	 */
	public void copyright() {

		Canvas aboutCanvas;
		Image logo = null;


		try {
			logo = Image.createImage("/copy_eng.png");
		} catch (Exception e) {
		}


		aboutCanvas = new LogoCanvas(logo);
		aboutCanvas.addCommand(continueCommand); //next screen
		aboutCanvas.setCommandListener(this);
		currentScreen = "copyright";
		display.setCurrent(aboutCanvas);


	}


	/**
	 * Agree leads to checkRegister, while Disagree closes the store and exits.
	 */
	public void disclaimer() {

		Canvas aboutCanvas;
		Image logo = null;


		try {
			logo = Image.createImage("/dis.png");
		} catch (Exception e) {
		}


		aboutCanvas = new LogoCanvas(logo);
		aboutCanvas.addCommand(agreeCommand); //next screen
		aboutCanvas.addCommand(disagreeCommand);
		aboutCanvas.setCommandListener(this);
		currentScreen = "disclaimer";
		display.setCurrent(aboutCanvas);


	}

	/**
	 * Shown when the trial is over. Clearing trialMode makes Back from the registration form
	 * return here instead of the trial menu. Register opens that form, and Exit ends the
	 * application.
	 */
	public void displayExpired() {

		Canvas aboutCanvas;
		Image logo = null;

		trialMode = false;

		try {
			logo = Image.createImage("/expired.png");
		} catch (Exception e) {
		}

		aboutCanvas = new LogoCanvas(logo);

		aboutCanvas.addCommand(registerCommand);
		aboutCanvas.addCommand(exitCommand);
		aboutCanvas.setCommandListener(this);
		currentScreen = "displayExpired";

		display.setCurrent(aboutCanvas);


	}


	/**
	 * First-run choice. It sets trialMode so Back from registration reaches the trial menu, and it
	 * has no Back command, so a choice must be made.
	 */
	public void queryRegister() {

		logMessage("queryRegister");
        trialMode = true;

		choiceList = new List("Register", Choice.IMPLICIT);
		choiceList.append("-1- Register now", null);
		choiceList.append("-2- Register latter", null);
		choiceList.setCommandListener(this);
		currentScreen = "queryRegister";

		display.setCurrent(choiceList);

	}

	/**
	 * Saves the eight S-Z fields in slots 0 to 7 before leaving, so Back, which rebuilds the form,
	 * shows them again. When calcCount is nonzero, the calculator's values replace them instead.
	 */
	public void SZHelp() {                
		Form f = new Form(drugLabel + " Help for Sawchuk-Zaske Method");

		savedInputs[0] = (szWeightField.getString());
		savedInputs[1] = (szDoseField.getString());
		savedInputs[2] = (szTauField.getString());
		savedInputs[3] = (tinField.getString());
		savedInputs[4] = (tpField.getString());
		savedInputs[5] = (cpField.getString());
		savedInputs[6] = (ttField.getString());
		savedInputs[7] = (ctField.getString());

		f.append(new StringItem("Bw:", "body weight"));
		f.append(new StringItem("Tau:", "dosing interval"));
		f.append(new StringItem("Tin:", "inf. time"));
		f.append(new StringItem("Tp(tin~tau):", "\npeak sampling time since infusion end"));
		f.append(new StringItem("Cp:", "peak conc."));
		f.append(new StringItem("Tt(tin~tau):", "\ntrough sampling time since infusion end"));
		f.append(new StringItem("Ct:", "trough conc."));
		f.append(new StringItem("Reference:"
                , "\nSawchuk, R. J. and D. E. Zaske (1976). Pharmacokinetics of dosing regimens which utilize multiple intravenous infusions: gentamicin in burn patients. J Pharmacokinet Biopharm 4(2): 183-95."));

		f.addCommand(backCommand);

		f.setCommandListener(this);
		display.setCurrent(f);
        currentScreen = "SZHelp";
    }

	/**
	 * Legend for the S-Z results; Back rebuilds the result form from cal.
	 */
	public void SZRHelp() {                

		Form f = new Form("Help");
		f.append(new StringItem("True CP:", "true peak conc."));
		f.append(new StringItem("True Ct:", "true trough conc."));
		f.append(new StringItem("kel:", "elimination rate const."));
		f.append(new StringItem("T1/2:", "half life"));
		f.append(new StringItem("Vd:", "volume of distribution"));
		f.append(new StringItem("Cl:", "clearance"));
		f.append(new StringItem("RE:", "the percent relative error (%) for the peak conc. during the first infusion phase."));
		f.append(new StringItem("Est.:", "estimate"));

		f.addCommand(backCommand);

		f.setCommandListener(this);
		display.setCurrent(f);;
        currentScreen = "SZRHelp";

    }

	public void concHelp() {                		

		Form f = new Form("Help");
		f.append(new StringItem("Cp(d):", "desired peak conc."));
		f.append(new StringItem("Ct(d):", "desired trough conc."));
		f.append(new StringItem("Dose(c):", "calc. dose"));
		f.append(new StringItem("Tau(c):", "calc. interval"));
		f.append(new StringItem("Tin:", "inf. time"));

		f.addCommand(backCommand);

		f.setCommandListener(this);
		display.setCurrent(f);;
        currentScreen = "concHelp";
    }

	public void doseHelp() {
		Form f = new Form("Help");
		f.append(new StringItem("Dose(d):", "desired dose"));
		f.append(new StringItem("Tau(d):", "desired interval"));
		f.append(new StringItem("Tin(d):", "desired inf. time"));
		f.append(new StringItem("Cp(c):", "calc. peak conc."));
		f.append(new StringItem("Ct(c):", "calc. trough conc."));

		f.addCommand(backCommand);

		f.setCommandListener(this);
		display.setCurrent(f);;
        currentScreen = "doseHelp";
    }

	/**
	 * Saves slots 0 to 5 and the gender choice, so inputBayesian restores the Digoxin form on
	 * Back.
	 */
	public void digoxinHelp() {

		savedInputs[0] = (ageField.getString());
		savedInputs[1] = (weightField.getString());
		savedInputs[2] = (creatinineField.getString());
		savedInputs[3] = (doseField.getString());
		savedInputs[4] = (tauField.getString());
		savedInputs[5] = (levelField.getString());
		genderIndex = genderGroup.getSelectedIndex();
        Form f = new Form(drugName + " Help");

		f.append(new StringItem("Bw:", "body weight"));
		f.append(new StringItem("Scr:", "serum creatinine conc."));
		f.append(new StringItem("Tau:", "dosing interval"));
		f.append(new StringItem("Css:", "steady-state conc."));
		f.append(new StringItem("Reference:", 
            "\nYukawa, E., H. Mine, et al. (1992). Digoxin population pharmacokinetics from routine clinical data: role of patient characteristics for estimating dosing regimens. J Pharm Pharmacol 44(9): 761-5."));

		f.addCommand(backCommand);

		f.setCommandListener(this);
		display.setCurrent(f);;
        currentScreen = "digoxinHelp";
    }

	/**
	 * Saves the Phenytoin fields in slots 0 to 3 for the form to read back on Back.
	 */
	public void phenytoinHelp() {

		savedInputs[0] = (weightField.getString());
		savedInputs[1] = (doseField.getString());
		savedInputs[2] = (tauField.getString());
		savedInputs[3] = (levelField.getString());
        Form f = new Form(drugName + " Help");

		f.append(new StringItem("Bw:", "body weight"));
		f.append(new StringItem("Tau:", "dosing interval"));
		f.append(new StringItem("Css:", "steady-state conc."));
		f.append(new StringItem("Reference:",
            "\nVozeh, S., K. T. Muir, et al. (1981). Predicting individual phenytoin dosage. J Pharmacokinet Biopharm 9(2): 131-46."));

		f.addCommand(backCommand);

		f.setCommandListener(this);
		display.setCurrent(f);;
        currentScreen = "phenytoinHelp";
    }

	/**
	 * Saves INR, dose and tau in slots 0 to 2, the order the Warfarin form reads.
	 */
	public void warfarinHelp() {

		savedInputs[0] = (levelField.getString());
		savedInputs[1] = (doseField.getString());
		savedInputs[2] = (tauField.getString());
        Form f = new Form(drugName + " Help");

		f.append(new StringItem("INR:", "international normalized ratios"));
		f.append(new StringItem("Tau:", "dosing interval (day)"));
		f.append(new StringItem("Reference:",
            "\nDalere, GM, et al., A graphic for Warfarin Dosage Adjustment, Pharmacotherapy. 1999; 19(4):461-467."));

		f.addCommand(backCommand);

		f.setCommandListener(this);
		display.setCurrent(f);;

        currentScreen = "warfarinHelp";
    }

	/**
	 * Saves all nine infusion fields, with Cs in slot 7 and Ts in slot 8, the indices
	 * inputBayesian reads.
	 */
	public void aminoglycosideHelp() {

		savedInputs[0] = (ageField.getString());
		savedInputs[1] = (weightField.getString());
		savedInputs[2] = (heightField.getString());
		savedInputs[3] = (creatinineField.getString());
		savedInputs[4] = (doseField.getString());
		savedInputs[5] = (tauField.getString());
		savedInputs[6] = (tinField.getString());
		savedInputs[7] = (levelField.getString());
		savedInputs[8] = (sampleTimeField.getString());
		genderIndex = genderGroup.getSelectedIndex();
        Form f = new Form(drugLabel + " Help for Bayesian Method");

		f.append(new StringItem("Bw:", "body weight"));
		f.append(new StringItem("Ht:", "height"));
		f.append(new StringItem("Scr:", "serum creatinine conc."));
		f.append(new StringItem("Tau:", "dosing interval"));
		f.append(new StringItem("Tin:", "inf. time"));
		f.append(new StringItem("Ts:", "sampling time since infusion end"));
		f.append(new StringItem("Cs:", "measured conc."));
		f.append(new StringItem("Reference:",
            "\nBurton, M. E., M. S. Chow, et al. (1986). Accuracy of Bayesian and Sawchuk-Zaske dosing methods for gentamicin. Clin Pharm 5(2): 143-9."));

		f.addCommand(backCommand);

		f.setCommandListener(this);
		display.setCurrent(f);
        currentScreen = "aminoglycosideHelp";
    }

	/**
	 * Saves five slots, taking the post-transplant day from ageField into slot 3. The diltiazem
	 * choice is not saved.
	 */
	public void cycHelp() {

		savedInputs[0] = (weightField.getString());
		savedInputs[1] = (doseField.getString());
		savedInputs[2] = (tauField.getString());
		savedInputs[3] = (ageField.getString());
		savedInputs[4] = (levelField.getString());
        Form f = new Form(drugName + " Help");

		f.append(new StringItem("Bw:", "body weight"));
		f.append(new StringItem("Tau:", "dosing interval"));
		f.append(new StringItem("PTD:", "post-transplant day"));
		f.append(new StringItem("Ct:", "trough conc."));
		f.append(new StringItem("Reference:"
                , "\nParke, J. and B. G. Charles (1998). NONMEM population pharmacokinetic modeling of orally administered cyclosporine from routine drug monitoring data after heart transplantation. Ther Drug Monit 20(3): 284-93."));

		f.addCommand(backCommand);

		f.setCommandListener(this);
		display.setCurrent(f);
        currentScreen = "cycHelp";
    }

	/**
	 * Back from here rebuilds showConc from cal, so values typed before opening help are replaced
	 * by the calculator's.
	 */
	public void showConchelp() {

		Form f = new Form("Help");
		f.append(new StringItem("Cp:", "peak conc."));
		f.append(new StringItem("Ct:", "trough conc."));

		f.addCommand(backCommand);

		f.setCommandListener(this);
		display.setCurrent(f);;
        currentScreen = "showConchelp";
    }

	/**
	 * Back from here rebuilds showDose from cal in the same way.
	 */
	public void showDosehelp() {

		Form f = new Form("Help");
		f.append(new StringItem("Tau:", "dosing interval"));
		f.append(new StringItem("Tin:", "inf. time"));

		f.addCommand(backCommand);
		f.setCommandListener(this);
		display.setCurrent(f);;

        currentScreen = "showDosehelp";
    }

	/**
	 * Empties every slot and resets the choice-group selection. It is used whenever a form starts
	 * fresh and at the start of each calculation.
	 */
	private void clearSavedInputs() {
		for (int i = 0; i < savedInputs.length; i++) {
			savedInputs[i] = "";
		}
		genderIndex = 0;
	}

	/**
	 * Pausing only logs; nothing is released or saved.
	 */
	public void pauseApp() {    
		logMessage("pauseApp");
	}
	

    /**
     * Only logs. The callers close the licence store before calling it and then call
     * notifyDestroyed.
     */
    public void destroyApp(boolean unconditional) {
		logMessage("destroyApp");
	}


}
