/**
 * Works through dose-and-level calculations on public FixedMath fixed-point fields that the
 * methods share. Setters parse decimal strings. calculate derives the rate constant, half-life,
 * back-extrapolated peak and trough, volume and clearance from two measured levels and their
 * times; alternatively, loadModel copies rate, volume and regimen from an OptimizerBase. calcDose
 * then solves for the dose and interval that reach desired levels, and calcConc predicts levels
 * for a regimen. Both write their results back into dose, tau or the measured levels so that steps
 * chain. String getters round to a digit count, and int getters scale a value and round it to a
 * whole number.
 */
public final class PkCalculator {
    public long baseA;
    public long baseB;
    public long volumeC;
    public long timeD;
    public long dose;
    public long tau;
    public long peakTime;
    public long troughTime;
    /**
     * Holds the measured peak and trough that calculate starts from. calcConc, decayPeak and
     * loadModel overwrite them.
     */
    public long cpoInput;
    public long ctoInput;
    public long weight;
    /**
     * setTin and setDesiredTin both write this field, and getTin and getDesiredTin both read it,
     * so both pairs see the same value.
     */
    public long tinValue;
    public long halfLife;
    public long clearance;
    public long truePeak;
    public long trueTrough;
    public long negKelRate;
    /**
     * calculate, loadModel and copyFrom each write kelRate and negKelRate together, keeping
     * negKelRate equal to -kelRate.
     */
    public long kelRate;
    public long volumeDist;
    /**
     * Set by calculate to dose / tinValue.
     */
    public long koScaled;
    /**
     * Holds the targets calcDose aims at; loadModel seeds them with the loaded levels.
     */
    public long cdpValue;
    public long cdtValue;
    public long doseNeeded;
    public long dosingInterval;
    public long desiredTau;
    /**
     * Written by calcConc and loadModel, and also by setTruePeak and setTrueTrough.
     */
    public long cnpValue;
    public long cntValue;
    /**
     * Holds a percentage computed in calculate.
     */
    public long relativeError;

    /**
     * Copies all 28 fields, each a long, so later changes to either object leave the other
     * unchanged. A null other throws NullPointerException.
     */
    public final void copyFrom(PkCalculator other) {
        this.baseA = other.baseA;
        this.baseB = other.baseB;
        this.volumeC = other.volumeC;
        this.timeD = other.timeD;
        this.dose = other.dose;
        this.tau = other.tau;
        this.peakTime = other.peakTime;
        this.troughTime = other.troughTime;
        this.cpoInput = other.cpoInput;
        this.ctoInput = other.ctoInput;
        this.weight = other.weight;
        this.tinValue = other.tinValue;
        this.halfLife = other.halfLife;
        this.clearance = other.clearance;
        this.truePeak = other.truePeak;
        this.trueTrough = other.trueTrough;
        this.negKelRate = other.negKelRate;
        this.kelRate = other.kelRate;
        this.volumeDist = other.volumeDist;
        this.cdpValue = other.cdpValue;
        this.cdtValue = other.cdtValue;
        this.doseNeeded = other.doseNeeded;
        this.dosingInterval = other.dosingInterval;
        this.cnpValue = other.cnpValue;
        this.cntValue = other.cntValue;
        this.relativeError = other.relativeError;
        this.koScaled = other.koScaled;
        this.desiredTau = other.desiredTau;
    }

    public final void setDose(String value) {
        this.dose = FixedMath.parseFixed(value);
    }

    public final void setWeight(String value) {
        this.weight = FixedMath.parseFixed(value);
    }

    public final void setTau(String value) {
        this.tau = FixedMath.parseFixed(value);
    }

    public final void setTin(String value) {
        this.tinValue = FixedMath.parseFixed(value);
    }

    public final void setSampleTimes(String first, String second) {
        this.peakTime = FixedMath.parseFixed(first);
        this.troughTime = FixedMath.parseFixed(second);
    }

    public final void setMeasuredPeak(String value) {
        this.cpoInput = FixedMath.parseFixed(value);
    }

    public final void setMeasuredTrough(String value) {
        this.ctoInput = FixedMath.parseFixed(value);
    }

    public final void setDesiredPeak(String value) {
        this.cdpValue = FixedMath.parseFixed(value);
    }

    public final void setDesiredTrough(String value) {
        this.cdtValue = FixedMath.parseFixed(value);
    }

    /**
     * Stores into cnpValue, which getCalcPeak reads, and leaves truePeak untouched. calcConc later
     * overwrites it.
     */
    public final void setTruePeak(String value) {
        this.cnpValue = FixedMath.parseFixed(value);
    }

    /**
     * Stores into cntValue, which getCalcTrough reads. calcConc later overwrites it.
     */
    public final void setTrueTrough(String value) {
        this.cntValue = FixedMath.parseFixed(value);
    }

    public final void setDesiredTau(String value) {
        this.desiredTau = FixedMath.parseFixed(value);
    }

    /**
     * Writes the same tinValue as setTin, so whichever runs later wins.
     */
    public final void setDesiredTin(String value) {
        this.tinValue = FixedMath.parseFixed(value);
    }

    /**
     * Needs cpoInput, ctoInput, peakTime, troughTime, tinValue, tau and dose. Levels 8 and 2 at
     * times 1 and 7 give a kelRate of ln 4 / 6 ≈ 0.231 and a halfLife of 3. Equal levels make
     * kelRate 0, and the halfLife divide then throws. Equal times or a zero trough throw earlier,
     * and a trough above the peak gives a negative rate.
     */
    public final void calculate() {
        long ratioLog = FixedMath.ln(FixedMath.divide(this.cpoInput, this.ctoInput));
        this.kelRate = FixedMath.divide(ratioLog, FixedMath.subtract(this.troughTime, this.peakTime));
        this.negKelRate = FixedMath.multiply(FixedMath.parseFixed("-1"), this.kelRate);
        this.halfLife = FixedMath.divide(FixedMath.parseFixed("0.69314718"), this.kelRate);
        // halfLives is halfLife over tinValue, so the exponent below reduces to -kelRate *
        // tinValue.
        long halfLives = FixedMath.divide(this.halfLife, this.tinValue);
        long ln2 = FixedMath.parseFixed("0.69314718");
        long exponent = FixedMath.divide(FixedMath.multiply(FixedMath.parseFixed("-1"), ln2), halfLives);
        long decayComplement = FixedMath.subtract(FixedMath.parseFixed("1"), FixedMath.exp(exponent));
        // errorRatio is x / (1 - e^-x) with x = kelRate * tinValue. A kelRate of 0.1 and a
        // tinValue of 1 give 1.0508, so relativeError is about 5.08.
        long errorRatio = FixedMath.divide(ln2, FixedMath.multiply(halfLives, decayComplement));
        this.relativeError = FixedMath.multiply(FixedMath.parseFixed("100"),
                FixedMath.subtract(errorRatio, FixedMath.parseFixed("1")));
        // Back-extrapolates cpo from time peakTime to time zero, since dividing by e^(-kel*g)
        // multiplies by e^(kel*g).
        this.truePeak = FixedMath.divide(this.cpoInput,
                FixedMath.exp(FixedMath.multiply(this.negKelRate, this.peakTime)));
        // Projects the level forward by tau - tinValue.
        this.trueTrough = FixedMath.multiply(this.truePeak, FixedMath.exp(
                FixedMath.multiply(this.negKelRate, FixedMath.subtract(this.tau, this.tinValue))));
        // A zero tinValue throws here.
        this.koScaled = FixedMath.divide(this.dose, this.tinValue);
        long numerator = FixedMath.multiply(this.koScaled, FixedMath.subtract(FixedMath.parseFixed("1"),
                FixedMath.exp(FixedMath.multiply(this.negKelRate, this.tinValue))));
        long denominator = FixedMath.multiply(this.kelRate, FixedMath.subtract(this.truePeak,
                FixedMath.multiply(this.trueTrough,
                        FixedMath.exp(FixedMath.multiply(this.negKelRate, this.tinValue)))));
        // The denominator is zero when truePeak equals trueTrough * e^(-kel*tin), and divide
        // then throws.
        this.volumeDist = FixedMath.divide(numerator, denominator);
        // Among the computing methods, only calculate writes clearance, so after loadModel alone
        // getCl still shows the older value.
        this.clearance = FixedMath.multiply(this.kelRate, this.volumeDist);
    }

    /**
     * Reads kelRate, negKelRate and volumeDist, so calculate or loadModel must run
     * first.
     */
    public final void calcDose() {
        // Inverts the volume formula of calculate, solving for the dose that yields cdpValue and
        // cdtValue with the current kelRate and volumeDist.
        long numerator = FixedMath.multiply(this.kelRate, FixedMath.multiply(this.volumeDist,
                FixedMath.subtract(this.cdpValue, FixedMath.multiply(this.cdtValue,
                        FixedMath.exp(FixedMath.multiply(this.negKelRate, this.tinValue))))));
        // A zero kelRate or tinValue makes this 0, and the divide then throws.
        long denominator = FixedMath.subtract(FixedMath.parseFixed("1"),
                FixedMath.exp(FixedMath.multiply(this.negKelRate, this.tinValue)));
        this.doseNeeded = FixedMath.multiply(FixedMath.divide(numerator, denominator), this.tinValue);
        // The new dose and interval are written back into dose and tau so a following
        // calcConc or calculate uses them.
        this.dose = this.doseNeeded;
        // With cdpValue 8, cdtValue 2, kelRate 0.231 and tinValue 1, the interval is 1 + ln 4 /
        // 0.231 ≈ 7. A zero cdtValue throws.
        long ratioLog = FixedMath.ln(FixedMath.divide(this.cdpValue, this.cdtValue));
        this.dosingInterval = FixedMath.add(this.tinValue, FixedMath.divide(ratioLog, this.kelRate));
        this.tau = this.dosingInterval;
    }

    /**
     * Multiplies cpoInput by e^(-kelRate * hours). hours goes through a decimal string, so a
     * negative count raises the level.
     */
    public final void decayPeak(int hours) {
        long decay = FixedMath.exp(FixedMath.multiply(this.negKelRate,
                FixedMath.parseFixed(Integer.toString(hours))));
        this.cpoInput = FixedMath.multiply(this.cpoInput, decay);
    }

    /**
     * Every value passes through a 4-digit string, so a rate of 0.24013 arrives as 0.2401. When
     * source is an AminoglycosideModel, getParam16 runs before getParam18, so the trough is
     * decayed from the peak just written.
     */
    public final void loadModel(OptimizerBase source) {
        this.kelRate = FixedMath.parseFixed(source.getParam14(4));
        this.negKelRate = FixedMath.multiply(FixedMath.parseFixed("-1"), this.kelRate);
        this.volumeDist = FixedMath.parseFixed(source.getParam15(4));
        this.tinValue = FixedMath.parseFixed(source.getParam13(4));
        this.tau = FixedMath.parseFixed(source.getParam5(4));
        this.dose = FixedMath.parseFixed(source.getParam4(4));
        this.cpoInput = FixedMath.parseFixed(source.getParam16(4));
        this.ctoInput = FixedMath.parseFixed(source.getParam18(4));
        // Desired and predicted levels start equal to the loaded ones, so an immediate calcDose
        // aims at the loaded peak and trough.
        this.cdpValue = this.cnpValue = this.cpoInput;
        this.cdtValue = this.cntValue = this.ctoInput;
        this.dosingInterval = this.desiredTau = this.tau;
        this.doseNeeded = this.dose;
    }

    /**
     * Predicts levels for dose over tin repeated every desiredTau, using kelRate and
     * volumeDist from an earlier step.
     */
    public final void calcConc() {
        // A zero tinValue throws here, before desiredTau is used.
        long infusionRate = FixedMath.divide(this.dose, this.tinValue);
        long numerator = FixedMath.multiply(infusionRate, FixedMath.subtract(FixedMath.parseFixed("1"),
                FixedMath.exp(FixedMath.multiply(this.negKelRate, this.tinValue))));
        // A desiredTau of zero makes the last factor zero and divide throws.
        long denominator = FixedMath.multiply(this.kelRate, FixedMath.multiply(this.volumeDist,
                FixedMath.subtract(FixedMath.parseFixed("1"),
                        FixedMath.exp(FixedMath.multiply(this.negKelRate, this.desiredTau)))));
        this.cnpValue = FixedMath.divide(numerator, denominator);
        // Predictions replace cpoInput, ctoInput and tau, so a later calculate works from
        // predicted rather than measured levels.
        this.cpoInput = this.cnpValue;
        // Decays the level from the end of tin to the end of desiredTau.
        this.cntValue = FixedMath.multiply(this.cnpValue, FixedMath.exp(
                FixedMath.multiply(this.negKelRate, FixedMath.subtract(this.desiredTau, this.tinValue))));
        this.ctoInput = this.cntValue;
        this.tau = this.desiredTau;
    }

    public final String getKel(int digits) {
        return FixedMath.formatFixedDigits(this.kelRate, digits);
    }

    public final String getHalfLife(int digits) {
        return FixedMath.formatFixedDigits(this.halfLife, digits);
    }

    public final String getTruePeak(int digits) {
        return FixedMath.formatFixedDigits(this.truePeak, digits);
    }

    public final String getTrueTrough(int digits) {
        return FixedMath.formatFixedDigits(this.trueTrough, digits);
    }

    public final String getVd(int digits) {
        // weight scales the output only; 1 leaves it unchanged and 0 throws.
        long scaled = FixedMath.divide(this.volumeDist, this.weight);
        return FixedMath.formatFixedDigits(scaled, digits);
    }

    /**
     * Divides by weight in the same way as getVd, so a clearance of 4.08 with a weight of 68 gives
     * 0.06.
     */
    public final String getCl(int digits) {
        long scaled = FixedMath.divide(this.clearance, this.weight);
        return FixedMath.formatFixedDigits(scaled, digits);
    }

    public final String getDesiredPeak(int digits) {
        return FixedMath.formatFixedDigits(this.cdpValue, digits);
    }

    public final String getDesiredTrough(int digits) {
        return FixedMath.formatFixedDigits(this.cdtValue, digits);
    }

    public final String getRelativeError(int digits) {
        return FixedMath.formatFixedDigits(this.relativeError, digits);
    }

    /**
     * Written by calcDose and loadModel.
     */
    public final String getCalcDose(int digits) {
        return FixedMath.formatFixedDigits(this.doseNeeded, digits);
    }

    public final String getCalcTau(int digits) {
        return FixedMath.formatFixedDigits(this.dosingInterval, digits);
    }

    public final String getTin(int digits) {
        return FixedMath.formatFixedDigits(this.tinValue, digits);
    }

    /**
     * getDose and getDesiredDose read the same dose field, which calcDose replaces with
     * doseNeeded.
     */
    public final String getDose(int digits) {
        return FixedMath.formatFixedDigits(this.dose, digits);
    }

    public final String getDesiredTau(int digits) {
        return FixedMath.formatFixedDigits(this.desiredTau, digits);
    }

    /**
     * Reads the same tinValue as getTin.
     */
    public final String getDesiredTin(int digits) {
        return FixedMath.formatFixedDigits(this.tinValue, digits);
    }

    public final String getCalcPeak(int digits) {
        return FixedMath.formatFixedDigits(this.cnpValue, digits);
    }

    public final String getCalcTrough(int digits) {
        return FixedMath.formatFixedDigits(this.cntValue, digits);
    }

    /**
     * cpoInput may hold a predicted or decayed level after calcConc, decayPeak or loadModel.
     */
    public final String getMeasuredPeak(int digits) {
        return FixedMath.formatFixedDigits(this.cpoInput, digits);
    }

    public final String getMeasuredTrough(int digits) {
        return FixedMath.formatFixedDigits(this.ctoInput, digits);
    }

    public final String getDesiredDose(int digits) {
        return FixedMath.formatFixedDigits(this.dose, digits);
    }

    public final String getTau(int digits) {
        return FixedMath.formatFixedDigits(this.tau, digits);
    }

    public final String getWeight(int digits) {
        return FixedMath.formatFixedDigits(this.weight, digits);
    }

    public final String getPeakTime(int digits) {
        return FixedMath.formatFixedDigits(this.peakTime, digits);
    }

    public final String getTroughTime(int digits) {
        return FixedMath.formatFixedDigits(this.troughTime, digits);
    }

    /**
     * Scales by factor, and formatFixedDigits with 0 digits rounds half away from zero, giving a
     * form like "3." that parseFixed reads as 3. toWhole's extra half step cannot move an exact
     * whole number. For example, tinValue 0.25 with factor "10" gives 2.5, then "3.", then 3. The
     * int cast keeps only the low 32 bits.
     */
    public final int getTinValue(String factor) {
        long scaled = FixedMath.multiply(this.tinValue, FixedMath.parseFixed(factor));
        String rounded = FixedMath.formatFixedDigits(scaled, 0);
        return (int) FixedMath.toWhole(FixedMath.parseFixed(rounded));
    }

    /**
     * Applies the same rounding as getTinValue to tau.
     */
    public final int getTauValue(String factor) {
        long scaled = FixedMath.multiply(this.tau, FixedMath.parseFixed(factor));
        String rounded = FixedMath.formatFixedDigits(scaled, 0);
        return (int) FixedMath.toWhole(FixedMath.parseFixed(rounded));
    }

    /**
     * Applies the same rounding to cpoInput.
     */
    public final int getLevelPoint(String factor) {
        long scaled = FixedMath.multiply(this.cpoInput, FixedMath.parseFixed(factor));
        String rounded = FixedMath.formatFixedDigits(scaled, 0);
        return (int) FixedMath.toWhole(FixedMath.parseFixed(rounded));
    }

    /**
     * Applies the same rounding to cnpValue.
     */
    public final int getPeakPointForDose(String factor) {
        long scaled = FixedMath.multiply(this.cnpValue, FixedMath.parseFixed(factor));
        String rounded = FixedMath.formatFixedDigits(scaled, 0);
        return (int) FixedMath.toWhole(FixedMath.parseFixed(rounded));
    }

    /**
     * Applies the same rounding to cdpValue.
     */
    public final int getPeakPointForConc(String factor) {
        long scaled = FixedMath.multiply(this.cdpValue, FixedMath.parseFixed(factor));
        String rounded = FixedMath.formatFixedDigits(scaled, 0);
        return (int) FixedMath.toWhole(FixedMath.parseFixed(rounded));
    }
}
