/**
 * Setter and getter numbers do not pair: setParam8 sets age and getParam7 reads it, setParam7 sets
 * gender, and getParam8 reads the serum creatinine from setParam9.
 */
public final class AminoglycosideModel extends OptimizerBase {
    /**
     * Every numeric field holds a FixedMath fixed-point value with 24 fractional bits; the setters
     * fill the inputs from decimal strings, and fields never set stay 0.
     */
    private long ageYears;
    private long weightKg;
    private long serumCreatinine;
    private long dose;
    private long tau;
    private long measuredLevel;
    private long heightCm;
    private long sampleTime;
    /**
     * Written by setParam12. computeObjective multiplies by it, so a zero value makes its final
     * divide throw, and getParam18 decays over tau minus tin.
     */
    private long tin;
    private long idealWeight;
    /**
     * Used only inside setUpModel: the age and creatinine terms divided by serumCreatinine, then
     * scaled by 0.86 outside the "Male" branch.
     */
    private long clearanceBase;
    /**
     * Starts as 0.01 + 0.0024 * clearanceBase inside setUpModel and is replaced with the fitted
     * ratio at its end. getParam14, getParam16 and getParam18 all read it.
     */
    private long eliminationRate;
    private long volume;
    private long clearance;
    /**
     * peakLevel, predictedLevel and troughLevel are shared caches. computeObjective writes the
     * first two, getParam16 rewrites peakLevel, and getParam18 writes troughLevel.
     */
    private long peakLevel;
    private long predictedLevel;
    private long troughLevel;
    /**
     * setUpModel compares it with "Male" by exact, case-sensitive equals. Any other string takes
     * the other branch, and null throws NullPointerException there.
     */
    public String gender;

    /**
     * Reads ageYears, serumCreatinine, gender, heightCm, weightKg, tau and measuredLevel, so their
     * setters must run first.
     */
    public final void setUpModel() {
        String[] estimates = new String[2];
        String[] variances = new String[2];
        // With ageYears 50 and serumCreatinine 1.0, ageTerm is 293 - 101.5 = 191.5 and
        // creatinineTerm is 0.5175 - 0.01685 = 0.50065.
        long ageTerm = FixedMath.subtract(FixedMath.parseFixed("293"),
                FixedMath.multiply(FixedMath.parseFixed("2.03"), this.ageYears));
        long creatinineTerm = FixedMath.subtract(FixedMath.parseFixed("0.5175"),
                FixedMath.multiply(FixedMath.parseFixed("0.01685"), this.serumCreatinine));
        // Continuing the example, 191.5 * 0.50065 / 1.0 gives about 95.87. A serumCreatinine of 0
        // makes divide throw ArithmeticException.
        this.clearanceBase = FixedMath.divide(FixedMath.multiply(ageTerm, creatinineTerm), this.serumCreatinine);
        if (this.gender.equals("Male")) {
            // A heightCm of 175 gives 0.73 * 175 - 59.42 = 68.33.
            this.idealWeight = FixedMath.subtract(
                    FixedMath.multiply(FixedMath.parseFixed("0.73"), this.heightCm), FixedMath.parseFixed("59.42"));
        }
        else {
            // A heightCm of 165 gives 0.65 * 165 - 50.74 = 56.51.
            this.idealWeight = FixedMath.subtract(
                    FixedMath.multiply(FixedMath.parseFixed("0.65"), this.heightCm), FixedMath.parseFixed("50.74"));
            // In the example, 95.87 becomes about 82.45.
            this.clearanceBase = FixedMath.multiply(FixedMath.parseFixed("0.86"), this.clearanceBase);
        }
        // For a clearanceBase of 95.87 this is 0.01 + 0.2301 = 0.2401.
        this.eliminationRate = FixedMath.add(FixedMath.parseFixed("0.01"),
                FixedMath.multiply(FixedMath.parseFixed("0.0024"), this.clearanceBase));
        // Moves 40% of the way from idealWeight toward weightKg: 60 and 80 give 68, so volume
        // becomes 17.
        long adjusted = FixedMath.add(FixedMath.multiply(FixedMath.parseFixed("0.4"),
                FixedMath.subtract(this.weightKg, this.idealWeight)), this.idealWeight);
        this.volume = FixedMath.multiply(FixedMath.parseFixed("0.25"), adjusted);
        // With eliminationRate 0.2401 and volume 17, clearance is about 4.08.
        this.clearance = FixedMath.multiply(this.eliminationRate, this.volume);
        estimates[0] = FixedMath.formatFixed(this.clearance);
        // Each variance is the square of a spread proportional to its estimate: 0.55 * 4.08 is
        // about 2.24, and squared that is about 5.04.
        long clearanceSpread = FixedMath.multiply(FixedMath.parseFixed("0.55"), this.clearance);
        long clearanceSpreadAgain = FixedMath.multiply(FixedMath.parseFixed("0.55"), this.clearance);
        variances[0] = FixedMath.formatFixed(FixedMath.multiply(clearanceSpread, clearanceSpreadAgain));
        estimates[1] = FixedMath.formatFixed(this.volume);
        // A volume of 17 gives a spread of 5.1 and a variance of 26.01.
        long volumeSpread = FixedMath.multiply(FixedMath.parseFixed("0.3"), this.volume);
        long volumeSpreadAgain = FixedMath.multiply(FixedMath.parseFixed("0.3"), this.volume);
        variances[1] = FixedMath.formatFixed(FixedMath.multiply(volumeSpread, volumeSpreadAgain));
        // Estimates and variances go in as 8-digit strings from formatFixed, clearance first and
        // volume second, together with tau and measuredLevel.
        this.initialize(estimates, variances, this.tau, this.measuredLevel);
        this.optimize();
        // After fitting, eliminationRate becomes pcValues[1] / pcValues[2], which getParam14, 16
        // and 18 read.
        this.eliminationRate = FixedMath.divide(this.pcValues[1], this.pcValues[2]);
        this.volume = this.pcValues[2];
    }

    /**
     * Writes peakLevel and predictedLevel as well as returning; a zero pcValues[2] throws in
     * divide.
     */
    public final long computeObjective() {
        // The ratio pcValues[1] / pcValues[2] serves as the rate constant in all three decay
        // factors.
        long decayTin = FixedMath.exp(FixedMath.multiply(FixedMath.parseFixed("-1"), FixedMath.multiply(
                FixedMath.divide(this.pcValues[1], this.pcValues[2]), this.tin)));
        long gained = FixedMath.multiply(this.dose, FixedMath.subtract(FixedMath.parseFixed("1"), decayTin));
        long decayTau = FixedMath.exp(FixedMath.multiply(FixedMath.parseFixed("-1"), FixedMath.multiply(
                FixedMath.divide(this.pcValues[1], this.pcValues[2]), this.tau)));
        // A zero tau makes decayTau 1 and scaled 0, as does a zero tin or pcValues[1]; the
        // peakLevel divide then throws.
        long scaled = FixedMath.multiply(FixedMath.multiply(this.tin, this.pcValues[1]),
                FixedMath.subtract(FixedMath.parseFixed("1"), decayTau));
        long decaySample = FixedMath.exp(FixedMath.multiply(FixedMath.parseFixed("-1"), FixedMath.multiply(
                FixedMath.divide(this.pcValues[1], this.pcValues[2]), this.sampleTime)));
        // peakLevel keeps the undecayed value, which getParam18 later decays over tau minus tin.
        this.peakLevel = FixedMath.divide(gained, scaled);
        this.predictedLevel = FixedMath.multiply(this.peakLevel, decaySample);
        // Both steps use the whole number 100, so FixedMath takes its integral fast paths. The raw
        // value is divided by 100 with truncation toward zero and then multiplied back: raw
        // 123456789 becomes 123456700, a change below 6e-6.
        this.predictedLevel = FixedMath.divide(this.predictedLevel, FixedMath.parseFixed("100"));
        this.predictedLevel = FixedMath.multiply(this.predictedLevel, FixedMath.parseFixed("100"));
        return this.predictedLevel;
    }

    /**
     * Every setter parses through FixedMath.parseFixed, so an empty string throws and digits past
     * the eighth decimal are dropped.
     */
    public final void setParam8(String value) {
        this.ageYears = FixedMath.parseFixed(value);
    }

    /**
     * Every getter rounds half away from zero to the given number of decimals, at most 8, through
     * formatFixedDigits.
     */
    public final String getParam7(int digits) {
        return FixedMath.formatFixedDigits(this.ageYears, digits);
    }

    public final void setParam3(String value) {
        this.weightKg = FixedMath.parseFixed(value);
    }

    public final String getParam3(int digits) {
        return FixedMath.formatFixedDigits(this.weightKg, digits);
    }

    public final void setParam4(String value) {
        this.dose = FixedMath.parseFixed(value);
    }

    public final String getParam4(int digits) {
        return FixedMath.formatFixedDigits(this.dose, digits);
    }

    public final void setParam5(String value) {
        this.tau = FixedMath.parseFixed(value);
    }

    public final String getParam5(int digits) {
        return FixedMath.formatFixedDigits(this.tau, digits);
    }

    public final void setParam6(String value) {
        this.measuredLevel = FixedMath.parseFixed(value);
    }

    public final String getParam6(int digits) {
        return FixedMath.formatFixedDigits(this.measuredLevel, digits);
    }

    public final void setParam7(String gender) {
        this.gender = gender;
    }

    public final String getParam8(int digits) {
        return FixedMath.formatFixedDigits(this.serumCreatinine, digits);
    }

    public final void setParam9(String value) {
        this.serumCreatinine = FixedMath.parseFixed(value);
    }

    public final void setParam10(String value) {
        this.heightCm = FixedMath.parseFixed(value);
    }

    public final String getParam11(int digits) {
        return FixedMath.formatFixedDigits(this.heightCm, digits);
    }

    public final void setParam11(String value) {
        this.sampleTime = FixedMath.parseFixed(value);
    }

    public final String getParam12(int digits) {
        return FixedMath.formatFixedDigits(this.sampleTime, digits);
    }

    public final void setParam12(String value) {
        this.tin = FixedMath.parseFixed(value);
    }

    public final String getParam13(int digits) {
        return FixedMath.formatFixedDigits(this.tin, digits);
    }

    public final String getParam14(int digits) {
        return FixedMath.formatFixedDigits(this.eliminationRate, digits);
    }

    public final String getParam15(int digits) {
        return FixedMath.formatFixedDigits(this.volume, digits);
    }

    public final String getParam16(int digits) {
        // Dividing predictedLevel by this decay undoes the decay applied in computeObjective. For
        // example, a level of 5 with a decay of 0.5 gives a peakLevel of 10.
        long decay = FixedMath.exp(FixedMath.multiply(
                FixedMath.multiply(FixedMath.parseFixed("-1"), this.eliminationRate), this.sampleTime));
        // Overwrites peakLevel from predictedLevel, which comes from the last computeObjective or
        // getParam17.
        this.peakLevel = FixedMath.divide(this.predictedLevel, decay);
        return FixedMath.formatFixedDigits(this.peakLevel, digits);
    }

    public final String getParam17(int digits) {
        // Reruns computeObjective, which also overwrites peakLevel.
        this.computeObjective();
        return FixedMath.formatFixedDigits(this.predictedLevel, digits);
    }

    public final String getParam18(int digits) {
        // For example, peakLevel 10, eliminationRate 0.2, tau 8 and tin 1 give e^(-1.4) ≈ 0.2466
        // and a troughLevel of about 2.47.
        long decay = FixedMath.exp(FixedMath.multiply(
                FixedMath.multiply(FixedMath.parseFixed("-1"), this.eliminationRate),
                FixedMath.subtract(this.tau, this.tin)));
        // Reads peakLevel as last written by getParam16, getParam17 or computeObjective, so call
        // order changes the result.
        this.troughLevel = FixedMath.multiply(this.peakLevel, decay);
        return FixedMath.formatFixedDigits(this.troughLevel, digits);
    }

    /**
     * index is 1-based: 1 returns element 0 of formatEstimates, and 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    public final String getEstimateLabel(int digits, int index) {
        String[] labels = this.formatEstimates(digits);
        return labels[index - 1];
    }

    /**
     * Uses the same 1-based indexing as getEstimateLabel, applied to formatDeviations.
     */
    public final String getDeviationLabel(int digits, int index) {
        String[] labels = this.formatDeviations(digits);
        return labels[index - 1];
    }
}
