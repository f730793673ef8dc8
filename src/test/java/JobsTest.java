/*
 * Runs the MIDlet under JUnit and checks each calculation screen against figures recomputed here
 * in double arithmetic. Each test begins a fresh run with start or startTrial, moves with press,
 * pick and openDrug, enters fields with fill or calc, and reads result items with text, number and
 * field. calc returns null when the screen calculates and the alert text otherwise. The static
 * helpers sawchukZaske, peak and digoxinClearance hold the reference formulas. rows, line and top
 * read pixel colours from a painted ConcentrationChart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test a job of ../shared/jobs.md, each through MainGui's own screens; figures worked out here. */
public class JobsTest extends MidletDriver {

    static void assertNear(double expected, double actual) {
        // The tolerance is 0.3 percent of the expected value plus 0.0002, so expected 10 allows
        // ±0.0302 and expected 0 allows ±0.0002.
        assertEquals(expected, actual, Math.abs(expected) * 0.003 + 0.0002);
    }

    /** The figure a result item starts with, to within its last shown digit and 0.3 percent. */
    void assertShown(double expected, String label) {
        String shown = text(label).trim().split(" ")[0];
        // Half a unit in the last shown place: in "12.34" the dot is at 2 and the length is 5, so
        // 10^(2+1−5) = 0.01 and the slack grows by 0.005; a figure without a dot gives
        // 10^(−length), so "120" adds only 0.0005.
        double digit = Math.pow(10, shown.indexOf('.') + 1 - shown.length());
        assertEquals(label, expected, parse(shown), Math.abs(expected) * 0.003 + digit / 2);
    }

    /**
     * Labels and values alternate, the form that calc and fill take; digoxin and helpScreens both
     * type it.
     */
    static final String[] DIGOXIN_PATIENT = {"Age(yr):", "60", "Bw(kg):", "70", "Scr(mg/dl):", "1.2",
        "Dose(mg):", "0.25", "Tau(hr):", "24", "Css(ng/mL):", "1.2"};

    private ChoiceGroup gender() {
        return (ChoiceGroup) item("Gender:");
    }

    static double parse(String text) {
        return Double.parseDouble(text);
    }

    /** kel and Vd (L) by the Sawchuk-Zaske equations. */
    static double[] sawchukZaske(double dose, double tau, double tin, double tp, double cp, double tt,
                                 double ct) {
        // For the Gentamicin inputs, kel = ln(8/2)/(6 − 0.5) ≈ 0.2521, peak = 8·e^(0.2521·0.5) ≈
        // 9.07 and trough = 9.07·e^(−0.2521·7.5) ≈ 1.37.
        double kel = Math.log(cp / ct) / (tt - tp);
        double peak = cp * Math.exp(kel * tp);
        double trough = peak * Math.exp(-kel * (tau - tin));
        double vd = dose / tin * (1 - Math.exp(-kel * tin))
            / (kel * (peak - trough * Math.exp(-kel * tin)));
        // Callers read kel, Vd, peak and trough at indices 0 to 3; Vd is in litres, so tests
        // divide it by body weight where the screen shows a per-kg figure.
        return new double[] {kel, vd, peak, trough};
    }

    /** The steady-state level at the end of an infusion. */
    static double peak(double dose, double tau, double tin, double kel, double vd) {
        // The infusion rate dose/tin builds up for tin hours, and the 1 − e^(−kel·tau) term adds
        // up what is left of all earlier doses.
        return dose / tin * (1 - Math.exp(-kel * tin)) / (kel * vd * (1 - Math.exp(-kel * tau)));
    }

    /** S-Z on the drug with Bw 70, Dose 120, Tau 8, Tin 0.5, Tp 0.5, Cp 8, Tt 6, Ct 2. */
    private double[] sawchukZaskeOn(String drug) throws Exception {
        startTrial();
        // 0 picks the first method; tests pass 1 for the Bayesian form, as its help title shows,
        // and −1 for Digoxin, Phenytoin, Warfarin and Cyclosporin-A.
        openDrug(drug, 0);
        assertNull(calc("Bw(kg):", "70", "Dose(mg):", "120", "Tau(hr):", "8", "Tin(hr):", "0.5",
            "Tp(hr):", "0.5", "Cp(mg/L):", "8", "Tt(hr):", "6", "Ct(mg/L):", "2"));
        return sawchukZaske(120, 8, 0.5, 0.5, 8, 6, 2);
    }

    private java.util.List<String> labels(Displayable screen) throws Exception {
        Vector held = commands(screen);
        String[] labels = new String[held.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((Command) held.elementAt(i)).getLabel();
        }
        return Arrays.asList(labels);
    }

    private void assertDestroyed() throws Exception {
        // Polls up to 100 times at 50 ms, about five seconds, for the emulator to stop reporting
        // this MIDlet as current.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void startAndLicenceGate() throws Exception {
        start();
        // The logo comes first, and Next leads to the licence, which offers only Agree and
        // Disagree.
        assertTrue(screen() instanceof LogoCanvas);
        press("Next");
        assertEquals(Arrays.asList("Agree", "Disagree"), labels(screen()));
        press("Agree");
        assertEquals("Register", screen().getTitle());
        pick(1);
        List menu = (List) screen();
        assertEquals("Amikacin", menu.getString(0));
        assertEquals("Warfarin", menu.getString(7));
        // A trial run lists eight drugs, Amikacin first and Warfarin last, and its menu ticker
        // marks the trial.
        assertTrue(menu.getTicker().getString().indexOf("30-day TRIAL") >= 0);

        // While the trial runs, a restart goes straight back to the drug list.
        restart();
        assertEquals(8, ((List) screen()).size());

        // Once the trial has expired, a restart stops at the logo, which offers only Register and
        // Exit.
        expire();
        restart();
        assertTrue(screen() instanceof LogoCanvas);
        assertEquals(Arrays.asList("Register", "Exit"), labels(screen()));
    }

    @Test
    public void registration() throws Exception {
        start();
        press("Next");
        press("Agree");
        pick(0);
        // MicroEmulator's DateField answers no label, so it is the form's third item.
        long shown = ((DateField) ((Form) screen()).get(2)).getDate().getTime();
        // The register form's date must be within one day of the system clock.
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 24L * 60 * 60 * 1000);
        fill("User Name:", "Ann Lee", "Reg. Code:", "ABCD-1234-EFGH");
        press("Register");
        // A made-up code is rejected with an alert; after OK and Back, the drug list is still
        // reachable because the trial is running.
        assertEquals("Serial No. is INCORRECT!", alert());
        press("OK");
        press("Back");
        assertEquals(8, ((List) screen()).size());
        press("Register");
        assertEquals("Register", screen().getTitle());
        press("Back");
        assertEquals(8, ((List) screen()).size());

        // After expiry, the same Register and Back path ends at the logo's two commands.
        expire();
        restart();
        press("Register");
        assertEquals("Register", screen().getTitle());
        press("Back");
        assertEquals(Arrays.asList("Register", "Exit"), labels(screen()));
    }

    @Test
    public void sawchukZaske() throws Exception {
        double[] gentamicin = sawchukZaskeOn("Gentamicin");
        // Each result label is compared with the reference figures; Vd and Cl are per kg, and T1/2
        // is ln 2/kel.
        assertShown(gentamicin[2], "True Cp: ");
        assertShown(gentamicin[3], "True Ct: ");
        assertShown(gentamicin[0], "kel: ");
        assertShown(Math.log(2) / gentamicin[0], "T1/2: ");
        assertShown(gentamicin[1] / 70, "Vd: ");
        assertShown(gentamicin[0] * gentamicin[1] / 70, "Cl: ");
        // RE is the percent by which x/(1 − e^(−x)) exceeds 1 for x = kel·tin; x ≈ 0.126 gives
        // about 6.4.
        double x = gentamicin[0] * 0.5;
        assertShown(100 * (x / (1 - Math.exp(-x)) - 1), "RE: ");

        press("Back");
        press("Back");
        press("Back");
        openDrug("Vancomycin", 0);
        assertNull(calc("Bw(kg):", "80", "Dose(mg):", "1000", "Tau(hr):", "12", "Tin(hr):", "1",
            "Tp(hr):", "1", "Cp(mg/L):", "30", "Tt(hr):", "10", "Ct(mg/L):", "10"));
        double[] vancomycin = sawchukZaske(1000, 12, 1, 1, 30, 10, 10);
        assertShown(vancomycin[2], "True Cp: ");
        assertShown(vancomycin[1] / 80, "Vd: ");
        press("Back");
        // An empty Bw stops the calculation, so calc returns the alert text instead of null.
        assertEquals("No Bw?", calc("Bw(kg):", ""));
    }

    @Test
    public void bayesianAminoglycoside() throws Exception {
        startTrial();
        openDrug("Gentamicin", 1);
        assertNull(calc("Age(yr):", "50", "Bw(kg):", "70", "Ht(cm):", "170", "Scr(mg/dl):", "1",
            "Dose(mg):", "120", "Tau(hr):", "8", "Tin(hr):", "0.5", "Ts(hr):", "1", "Cs(mg/L):", "10"));
        // Cl and Vd are both per kg, so their ratio is kel in 1/hr.
        double kel = number("Cl: ") / number("Vd: ");
        double level = number("Cs-pr: ");
        assertShown(peak(120, 8, 0.5, kel, number("Vd: ") * 70), "Cmax-ss: ");
        // Cs-pr at Ts 1 hr is Cmax-ss decayed for one hour; Cmin-ss comes at tau − tin = 7.5 hr.
        assertNear(number("Cmax-ss: ") * Math.exp(-kel * 1), level);
        assertShown(number("Cmax-ss: ") * Math.exp(-kel * 7.5), "Cmin-ss: ");
        // The population figures the fit starts from: a level above their prediction lowers Cl.
        double idealWeight = 0.73 * 170 - 59.42;
        double volume = 0.25 * (idealWeight + 0.4 * (70 - idealWeight));
        double clearance = (0.01 + 0.0024 * (293 - 2.03 * 50) * (0.5175 - 0.01685)) * volume;
        double population = peak(120, 8, 0.5, clearance / volume, volume) * Math.exp(-clearance / volume);
        assertTrue(population < level && level < 10);
        assertTrue(number("Cl: ") * 70 < clearance);
        // Est. works on the fitted Cl and Vd, so the offered Cmax-ss and Cmin-ss give the regimen back.
        press("Est.");
        pick(0);
        press("Calc.");
        assertShown(120, "Dose(c): ");
        assertShown(8, "Tau(c): ");

        // Six Backs climb from the dose result to where openDrug can choose the next drug.
        for (int i = 0; i < 6; i++) {
            press("Back");
        }
        openDrug("Vancomycin", 1);
        // Cockcroft-Gault: Cl 1.08 Clcr, V 0.98 L/kg; a level at their prediction keeps them.
        clearance = 1.08 * (140 - 50) * 70 / (72 * 1.0) * 60 / 1000;
        // That clearance is 1.08·90·70/72·60/1000 = 5.67 L/hr and V is 0.98·70 = 68.6 L; the level
        // is rounded to two decimals before it is typed.
        level = peak(1000, 12, 1, clearance / 68.6, 68.6) * Math.exp(-clearance / 68.6);
        assertNull(calc("Age(yr):", "50", "Bw(kg):", "70", "Ht(cm):", "170", "Scr(mg/dl):", "1",
            "Dose(mg):", "1000", "Tau(hr):", "12", "Tin(hr):", "1", "Ts(hr):", "1",
            "Cs(mg/L):", String.valueOf(Math.round(level * 100) / 100.0)));
        // Both figures are per kg and are allowed 10 percent.
        assertEquals(0.98, number("Vd: "), 0.1);
        assertEquals(clearance / 70, number("Cl: "), clearance / 70 * 0.1);
        // A level far above the prediction moves Vd; Est. still gives the regimen back.
        press("Back");
        // Only Cs is typed again; the other fields keep their values from the previous calc.
        assertNull(calc("Cs(mg/L):", "40"));
        assertShown(peak(1000, 12, 1, number("Cl: ") / number("Vd: "), number("Vd: ") * 70), "Cmax-ss: ");
        press("Est.");
        pick(0);
        press("Calc.");
        assertShown(1000, "Dose(c): ");
        assertShown(12, "Tau(c): ");
    }

    @Test
    public void cpToDose() throws Exception {
        double[] fit = sawchukZaskeOn("Gentamicin");
        press("Est.");
        pick(0);
        // Est. carries the back-extrapolated peak into the Cp field.
        assertNear(fit[2], parse(field("Cp(mg/L):")));
        press("Calc.");
        assertShown(120, "Dose(c): ");
        assertShown(8, "Tau(c): ");
        press("Back");
        assertNull(calc("Cp(mg/L):", "10", "Ct(mg/L):", "1"));
        // fall = e^(−kel·tin); the expected dose is kel·Vd·tin·(Cp − Ct·fall)/(1 − fall), and Tau
        // is tin plus ln 10/kel ≈ 9.1 hr, so about 9.6.
        double fall = Math.exp(-fit[0] * 0.5);
        assertShown(fit[0] * fit[1] * (10 - 1 * fall) / (1 - fall) * 0.5, "Dose(c): ");
        assertShown(0.5 + Math.log(10) / fit[0], "Tau(c): ");
    }

    @Test
    public void doseToCp() throws Exception {
        double[] fit = sawchukZaskeOn("Tobramycin");
        press("Est.");
        pick(1);
        // pick(1) opens dose to concentration with the regimen's dose prefilled at two decimals.
        assertEquals("120.00", field("Dose(mg):"));
        assertNull(calc("Dose(mg):", "150", "Tau(hr):", "12", "Tin(hr):", "1"));
        // The trough comes 11 hr after the peak: tau − tin for Tau 12 and Tin 1.
        double peak = peak(150, 12, 1, fit[0], fit[1]);
        assertShown(peak, "Cp(c): ");
        assertShown(peak * Math.exp(-fit[0] * 11), "Ct(c): ");
        // C->D carries the computed Cp into the concentration-to-dose form.
        press("C->D");
        assertNear(peak, parse(field("Cp(mg/L):")));
    }

    /** How many pixels of the colour each row of the painted chart holds. */
    private int[] rows(ConcentrationChart chart, int colour) {
        int width = chart.getWidth();
        int height = chart.getHeight();
        Image image = Image.createImage(width, height);
        chart.paint(image.getGraphics());
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
        int[] rows = new int[height];
        for (int i = 0; i < pixels.length; i++) {
            // Masks off alpha so only the RGB colour is compared; pixel i lies in row i / width.
            if ((pixels[i] & 0xffffff) == colour) {
                rows[i / width]++;
            }
        }
        return rows;
    }

    /** The row of the reference line: the one with the most pixels of its colour. */
    private int line(ConcentrationChart chart, int colour) {
        int[] rows = rows(chart, colour);
        int line = 0;
        for (int row = 0; row < rows.length; row++) {
            // The strict comparison keeps the first row on a tie, and a chart without that colour
            // yields row 0.
            line = rows[row] > rows[line] ? row : line;
        }
        return line;
    }

    /** The highest row the curve reaches. */
    private int top(ConcentrationChart chart) {
        int[] rows = rows(chart, 0xff0000);
        int row = 0;
        // Stops at the first row holding red; with no red at all, the loop runs past the array and
        // throws ArrayIndexOutOfBoundsException.
        while (rows[row] == 0) {
            row++;
        }
        return row;
    }

    @Test
    public void concentrationTimeGraph() throws Exception {
        startTrial();
        openDrug("Amikacin", 0);
        assertNull(calc("Bw(kg):", "70", "Dose(mg):", "500", "Tau(hr):", "12", "Tin(hr):", "0.5",
            "Tp(hr):", "0.5", "Cp(mg/L):", "25", "Tt(hr):", "10", "Ct(mg/L):", "4"));
        press("Est.");
        pick(0);
        press("Calc.");
        press("Graph");
        ConcentrationChart chart = (ConcentrationChart) screen();
        int height = chart.getHeight();
        // Amikacin starts at zoom 3 with MTC 33 and MEC 5, 20 pixels above the bottom edge.
        assertEquals(height - 33 * 3 - 20, line(chart, 0x0000ff));
        assertEquals(height - 5 * 3 - 20, line(chart, 0x009900));
        int curve = top(chart);
        assertTrue(curve > height - 33 * 3 - 20 && curve < height - 5 * 3 - 20);
        press("ZmIn");
        // ZmIn raises the zoom to 4, lifting the MTC line to 33·4 + 20 = 152 px above the bottom,
        // and the curve rises with it.
        assertEquals(height - 33 * 4 - 20, line(chart, 0x0000ff));
        assertTrue(top(chart) < curve);
        press("Back");
        assertEquals(" Results, Conc.--> Dose", screen().getTitle());
    }

    /** The maximum a posteriori Cl/F of the digoxin model, by bisection on its gradient. */
    static double digoxinClearance(double age, double weight, double scr, double dose, double tau,
                                   double level, double gender) {
        // For the test patient: 0.335·(1 − 0.348)·70/1.2^0.6 ≈ 13.7; gender is 1 or 0.88.
        double population = 0.335 * (1 - 0.0058 * age) * weight * gender / Math.pow(scr, 0.6);
        double low = 0.1;
        double high = 100;
        // Sixty halvings shrink the 0.1 to 100 bracket below 1e-16, far finer than assertNear.
        for (int i = 0; i < 60; i++) {
            double cl = (low + high) / 2;
            double predicted = 1000 * dose / (cl * tau);
            // The gradient's sign: at cl 13.7 the prediction is 250/(13.7·24) ≈ 0.76 ng/mL, so a
            // measured 1.2 makes it positive and high moves down, putting the answer below the
            // population value.
            if ((level - predicted) * predicted / cl + (cl - population) / 1000 > 0) {
                high = cl;
            } else {
                low = cl;
            }
        }
        return low;
    }

    @Test
    public void digoxin() throws Exception {
        startTrial();
        openDrug("Digoxin", -1);
        assertNull(calc(DIGOXIN_PATIENT));
        double cl = number("Cl/F: ");
        assertNear(digoxinClearance(60, 70, 1.2, 0.25, 24, 1.2, 1), cl);
        // 0.25 mg is 250 mcg, so the predicted steady level is 250/(Cl/F·24).
        assertShown(250 / (cl * 24), "Cpr-ss: ");
        press("Est.");
        pick(0);
        assertNull(calc("Css(ng/mL):", "1.5", "Tau(hr):", "24"));
        // Dose(c) reverses that: 1.5·Cl/F·24/1000 mg.
        assertShown(1.5 * cl * 24 / 1000, "Dose(c):");
        press("D->C");
        assertNull(calc("Dose(mg):", "0.3", "Tau(hr):", "24"));
        assertShown(300 / (cl * 24), "Css(c): ");

        press("Back");
        press("Back");
        press("Back");
        press("Back");
        fill(DIGOXIN_PATIENT);
        // Gender index 1 makes the reference use the 0.88 factor.
        gender().setSelectedIndex(1, true);
        press("Calc.");
        assertShown(digoxinClearance(60, 70, 1.2, 0.25, 24, 1.2, 0.88), "Cl/F: ");
    }

    @Test
    public void phenytoin() throws Exception {
        startTrial();
        openDrug("Phenytoin", -1);
        assertNull(calc("Bw(kg):", "70", "Dose(mg):", "100", "Tau(hr):", "8", "Css(mg/L):", "12"));
        double vmax = number("Vmax: ");
        double km = number("Km: ");
        // 100 mg every 8 hr is 300 mg a day, and Cpr-ss follows 300·Km/(Vmax − 300).
        assertShown(300 * km / (vmax - 300), "Cpr-ss: ");
        assertTrue(vmax < 7.22 * 70);
        press("Est.");
        pick(0);
        assertNull(calc("Css(mg/L):", "15", "Tau(hr):", "12"));
        assertShown(vmax * 15 / (km + 15) * 12 / 24, "Dose(c):");
        // The daily dose Vmax·15/(Km + 15) is halved for Tau 12; for the return trip, 120 mg every
        // 12 hr is 240 mg a day.
        press("D->C");
        assertNull(calc("Dose(mg):", "120", "Tau(hr):", "12"));
        assertShown(240 * km / (vmax - 240), "Css(c): ");
    }

    /** Est.: the dose for a desired level, then that dose back to the level, which comes back. */
    private void levelToDoseAndBack(String levelField, String level, String tauField, String tau,
                                    String result) throws Exception {
        press("Est.");
        pick(0);
        assertNull(calc(levelField, level, tauField, tau));
        // The dose is taken as the first word of the Dose(c) item, the digits shown on screen.
        String dose = text("Dose(c):").split(" ")[0];
        press("D->C");
        assertNull(calc("Dose(mg):", dose, tauField, tau));
        // The round trip must give back the level to within its last shown digit.
        assertShown(parse(level), result);
    }

    @Test
    public void warfarin() throws Exception {
        startTrial();
        openDrug("Warfarin", -1);
        assertNull(calc("INR:", "2.5", "Dose(mg):", "5", "Tau(day):", "1"));
        double m = number("m: ");
        double cmax = number("Cmax: ");
        double k = number("k: ");
        // Cl/V is the elimination rate per day; Tau is 1 day here, so k·tau and rate·tau reduce to
        // k and rate.
        double rate = number("Cl: ") / number("V: ");
        double correction = 1 - k / (1 - Math.exp(-k));
        double exponent = -m * rate / (k * k) * correction
            - m / k * Math.log(5 / number("V: ") / (cmax * (1 - Math.exp(-rate))));
        // INR-ss inverts 4.368·INR^0.383 − 3.36 = 1/exponent.
        assertShown(Math.pow((1 / exponent + 3.36) / 4.368, 1 / 0.383), "INR-ss: ");
        levelToDoseAndBack("INR:", "3", "Tau(day):", "2", "INR(c): ");
    }

    @Test
    public void cyclosporinA() throws Exception {
        startTrial();
        openDrug("Cyclosporin-A", -1);
        String[] patient = {"Bw(kg):", "70", "Dose(mg):", "150", "Tau(hr):", "12", "PTD(day):", "30",
            "Ct(mcg/L):", "200"};
        assertNull(calc(patient));
        double withDiltiazem = number("Cl/F: ");
        double cl = withDiltiazem * 70;
        // F at PTD 30 is 0.2 + 10·23/(40·60) ≈ 0.2958; V is 4·70 = 280 L and ka is 0.3.
        double nu = 0.2 + 10 * 23 / (40.0 * 60);
        assertNear(nu * 150 * 1000 * 0.3 / ((0.3 * 280 - cl) * (Math.exp(cl / 280 * 12) - 1)),
            number("Ct-pr: "));
        levelToDoseAndBack("Ct(mcg/L):", "250", "Tau(hr):", "12", "Ct(c): ");

        press("Back");
        press("Back");
        press("Back");
        press("Back");
        // After four Backs, the same patient is typed again so only the diltiazem choice differs.
        fill(patient);
        ((ChoiceGroup) item("Use diltiazem")).setSelectedIndex(1, true);
        press("Calc.");
        // With choice 1 selected, the fitted Cl/F must exceed the first run's.
        assertTrue(number("Cl/F: ") > withDiltiazem);
    }

    @Test
    public void helpScreens() throws Exception {
        startTrial();
        openDrug("Gentamicin", 1);
        String[] typed = {"Age(yr):", "40", "Bw(kg):", "65", "Ht(cm):", "165", "Scr(mg/dl):", "0.9",
            "Dose(mg):", "100", "Tau(hr):", "8", "Tin(hr):", "0.5", "Ts(hr):", "2", "Cs(mg/L):", "20"};
        fill(typed);
        gender().setSelectedIndex(1, true);
        // Help and Back must leave every typed field and the gender choice as they were.
        press("Help");
        assertEquals("Gentamicin Help for Bayesian Method", screen().getTitle());
        press("Back");
        for (int i = 0; i < typed.length; i += 2) {
            assertEquals(typed[i], typed[i + 1], field(typed[i]));
        }
        assertEquals(1, gender().getSelectedIndex());
        press("Back");
        // Leaving the Bayesian form and opening it again resets gender to the first choice.
        pick(1);
        assertEquals(0, gender().getSelectedIndex());

        press("Back");
        pick(0);
        // pick(0) opens the first method, where the same Help round trip must keep Bw, Tp and Ct.
        fill("Bw(kg):", "55", "Tp(hr):", "1", "Ct(mg/L):", "1.5");
        press("Help");
        press("Back");
        assertEquals("55", field("Bw(kg):"));
        assertEquals("1", field("Tp(hr):"));
        assertEquals("1.5", field("Ct(mg/L):"));

        press("Back");
        press("Back");
        openDrug("Digoxin", -1);
        fill(DIGOXIN_PATIENT);
        gender().setSelectedIndex(1, true);
        press("Help");
        press("Back");
        assertEquals(1, gender().getSelectedIndex());
        // Gender also survives Calc. followed by Back.
        press("Calc.");
        press("Back");
        assertEquals(1, gender().getSelectedIndex());
    }

    @Test
    public void about() throws Exception {
        sawchukZaskeOn("Gentamicin");
        press("Back");
        press("About");
        String text = ((TextBox) screen()).getString();
        // About shows the method description and its reference; Back returns to the filled form,
        // whose fields now show decimals such as 70.0.
        assertTrue(text.startsWith("Sawchuk-Zaske method"));
        assertTrue(text.indexOf("Ref.: Sawchuk, RJ; Zaske, DE.") > 0);
        press("Back");
        assertEquals("70.0", field("Bw(kg):"));
        assertEquals("2.0", field("Ct(mg/L):"));
    }

    @Test
    public void exit() throws Exception {
        startTrial();
        // Three ways to end the MIDlet: Exit from the drug list, Disagree on the licence, and Exit
        // from the logo after expiry.
        press("Exit");
        assertDestroyed();

        start();
        press("Next");
        press("Disagree");
        assertDestroyed();

        start();
        press("Next");
        press("Agree");
        expire();
        restart();
        press("Exit");
        assertDestroyed();
    }
}
