/*
 * Checks the fixed-point library against exact or double results, the trial clock of LicenseStore
 * and the input checks of two calculation forms. The arithmetic tests turn text into FixedMath's
 * long form with fixed and back with real. The form tests start a trial session through
 * MidletDriver, fill fields, press Calc. and read either the alert text or the result items. An
 * alert must be dismissed with OK before the form can be filled again, so each form test keeps
 * that order.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The rules the jobs rest on: fixed-point arithmetic, the input checks and the trial's length. */
public class RulesTest extends MidletDriver {

    /**
     * Parses decimal text into FixedMath's long value, with or without a leading digit or minus
     * sign.
     */
    static long fixed(String text) {
        return FixedMath.parseFixed(text);
    }

    /**
     * Goes back to a double through formatFixed's text, so real is only as exact as the eight
     * decimals that formatFixed writes for 7.
     */
    static double real(long value) {
        return Double.parseDouble(FixedMath.formatFixed(value));
    }

    @Test
    public void fixedPointParseFormatAndRounding() {
        assertEquals("12.5000", FixedMath.formatFixedDigits(fixed("12.5"), 4));
        assertEquals("-3.2500", FixedMath.formatFixedDigits(fixed("-3.25"), 4));
        assertEquals("0.5000", FixedMath.formatFixedDigits(fixed(".5"), 4));
        assertEquals("-0.7500", FixedMath.formatFixedDigits(fixed("-.75"), 4));
        assertEquals("7.00000000", FixedMath.formatFixed(fixed("7")));
        // half away from zero, at the last digit kept
        assertEquals("2.35", FixedMath.formatFixedDigits(fixed("2.34567"), 2));
        assertEquals("-2.35", FixedMath.formatFixedDigits(fixed("-2.34567"), 2));
        assertEquals("2.34", FixedMath.formatFixedDigits(fixed("2.34444"), 2));
        // With zero digits the point is still written: 2.5 rounds up to 3 and prints as "3.".
        assertEquals("3.", FixedMath.formatFixedDigits(fixed("2.5"), 0));
        assertEquals(3, FixedMath.toWhole(fixed("2.5")));
        assertEquals(2, FixedMath.toWhole(fixed("2.49")));
        assertEquals(-2, FixedMath.toWhole(fixed("-2.3")));
    }

    @Test
    public void fixedPointArithmetic() {
        assertEquals(-3.375, real(FixedMath.multiply(fixed("1.5"), fixed("-2.25"))), 1e-6);
        assertEquals(3.375, real(FixedMath.multiply(fixed("-1.5"), fixed("-2.25"))), 1e-6);
        // Larger results get looser tolerances: 60000.75 is checked to 0.01, and 40000 / 0.3,
        // about 133333.33, to 0.1.
        assertEquals(60000.75, real(FixedMath.multiply(fixed("40000.5"), fixed("1.5"))), 1e-2);
        assertEquals(-3, real(FixedMath.divide(fixed("-7.5"), fixed("2.5"))), 1e-6);
        assertEquals(1 / 3.0, real(FixedMath.divide(fixed("1"), fixed("3"))), 1e-6);
        assertEquals(40000 / 0.3, real(FixedMath.divide(fixed("40000"), fixed("0.3"))), 1e-1);
        try {
            FixedMath.divide(fixed("1"), fixed("0"));
            fail("a zero divisor gave a result");
        } catch (ArithmeticException expected) {
            // the zero divisor throws
        }
    }

    @Test
    public void fixedPointExpLnPowAndSqrt() {
        assertEquals(Math.E, real(FixedMath.exp(fixed("1"))), 1e-5);
        assertEquals(Math.exp(-2.25), real(FixedMath.exp(fixed("-2.25"))), 1e-5);
        assertEquals(Math.exp(5.5), real(FixedMath.exp(fixed("5.5"))), 1e-2);
        assertEquals(Math.log(6), real(FixedMath.ln(fixed("6"))), 1e-5);
        assertEquals(Math.log(0.25), real(FixedMath.ln(fixed("0.25"))), 1e-5);
        assertEquals(Math.pow(1.2, 0.6), real(FixedMath.pow(fixed("1.2"), fixed("0.6"))), 1e-5);
        assertEquals(Math.pow(2, 2.5), real(FixedMath.pow(fixed("2"), fixed("2.5"))), 1e-4);
        assertEquals(0.25, real(FixedMath.pow(fixed("2"), fixed("-2"))), 1e-6);
        // A zero base gives exactly 0, even though ln of zero throws.
        assertEquals(0, FixedMath.pow(fixed("0"), fixed("0.6")));
        assertEquals(Math.sqrt(2), real(FixedMath.sqrtDefault(fixed("2"))), 1e-6);
        try {
            FixedMath.ln(fixed("0"));
            fail("ln 0 gave a result");
        } catch (ArithmeticException expected) {
            // no logarithm of zero
        }
    }

    @Test
    public void trialLastsThirtyDays() {
        LicenseStore store = new LicenseStore("jpk");
        long thirtyDays = 30L * 24 * 60 * 60 * 1000;
        // Twenty seconds short of thirty days the trial is still running; ten seconds past it, the
        // trial has expired.
        store.installTime = store.now - thirtyDays + 20000;
        assertFalse(store.isExpired());
        store.installTime = store.now - thirtyDays - 10000;
        assertTrue(store.isExpired());
        // an install date after today, as when the phone's clock is set back
        store.installTime = store.now + 24L * 60 * 60 * 1000;
        assertTrue(store.isExpired());
    }

    @Test
    public void sawchukZaskeInputChecks() throws Exception {
        startTrial();
        openDrug("Gentamicin", 0);
        // These values pass every check, so each bad case below changes just one field.
        String[] good = {"Bw(kg):", "70", "Dose(mg):", "120", "Tau(hr):", "8", "Tin(hr):", "0.5",
            "Tp(hr):", "0.5", "Cp(mg/L):", "8", "Tt(hr):", "6", "Ct(mg/L):", "2"};
        String[][] bad = {{"Tin(hr):", "", "No Tin?"}, {"Bw(kg):", "200", "Bw should < 200"},
            {"Tin(hr):", "2.5", "Tin should \u2266 2"}, {"Ct(mg/L):", "-1", "Ct should > 0"},
            {"Cp(mg/L):", "2", "Cp should > Ct"}, {"Tt(hr):", "0.5", "Tt should > Tp"},
            {"Tt(hr):", "7.6", "Tt should \u2266 (Tau-Tin)"}};
        for (String[] field : bad) {
            fill(good);
            assertEquals(field[2], calc(field[0], field[1]));
            // OK dismisses the alert, so the next round fills the form again.
            press("OK");
        }
        fill(good);
        // Tt 7.5 equals Tau minus Tin, 8 - 0.5, so the ≦ bound accepts it, while 7.6 was refused.
        assertNull(calc("Tt(hr):", "7.5"));
    }

    @Test
    public void phenytoinDailyRateStaysBelowVmax() throws Exception {
        startTrial();
        openDrug("Phenytoin", -1);
        assertEquals("Css should < 100", calc("Bw(kg):", "70", "Dose(mg):", "100", "Tau(hr):", "8",
            "Css(mg/L):", "100"));
        press("OK");
        assertNull(calc("Css(mg/L):", "12"));
        // Vmax is read off the result that the accepted Css gave.
        double vmax = number("Vmax: ");
        press("Est.");
        pick(1);
        // With Tau 8 the dose is given three times a day, so vmax / 3 is the dose whose daily
        // total equals Vmax: for a Vmax of 500, 168 mg makes 504 mg a day and is refused, while
        // the last dose, 165 mg, makes 495 mg and passes.
        String refused = calc("Dose(mg):", String.valueOf(Math.ceil(vmax / 3 + 1)), "Tau(hr):", "8");
        // An indexOf above 0 requires the phrase to sit inside the message, after its start.
        assertTrue(refused, refused.indexOf("has been greater than Vmax") > 0);
        press("OK");
        assertNull(calc("Dose(mg):", String.valueOf(Math.floor(vmax / 3 - 1))));
    }
}
