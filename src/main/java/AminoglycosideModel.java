/**
 * Setter and getter numbers do not pair: setParam8 sets age and getParam7 reads it, setParam7 sets
 * gender, and getParam8 reads the weight from setParam9.
 */
public final class AminoglycosideModel extends OptimizerBase {
    private long ageYears;
    private long serumLevel;
    private long weightKg;
    private long dosePerKg;
    private long targetLevelA;
    private long targetLevelB;
    private long heightCm;
    private long limitJ;
    private long limitK;
    private long idealWeight;
    private long clearanceBase;
    private long rateN;
    private long rateO;
    private long rateTotal;
    private long elimRateQ;
    private long clearanceR;
    private long volumeS;
    public String gender;

    public final void setUpModel() {
        String[] estimates = new String[2];
        String[] variances = new String[2];
        // At age 50 this is 293 - 101.5 = 191.5.
        long ageTerm = FixedMath.subtract(FixedMath.parseFixed("293"),
                FixedMath.multiply(FixedMath.parseFixed("2.03"), this.ageYears));
        long weightTerm = FixedMath.subtract(FixedMath.parseFixed("0.5175"),
                FixedMath.multiply(FixedMath.parseFixed("0.01685"), this.weightKg));
        this.clearanceBase = FixedMath.divide(FixedMath.multiply(ageTerm, weightTerm), this.weightKg);
        // Exact, case-sensitive match: any other text, including "male", takes the second branch,
        // and a null gender throws NullPointerException.
        if (this.gender.equals("Male")) {
            this.idealWeight = FixedMath.subtract(
                    FixedMath.multiply(FixedMath.parseFixed("0.73"), this.heightCm), FixedMath.parseFixed("59.42"));
        }
        else {
            this.idealWeight = FixedMath.subtract(
                    FixedMath.multiply(FixedMath.parseFixed("0.65"), this.heightCm), FixedMath.parseFixed("50.74"));
            this.clearanceBase = FixedMath.multiply(FixedMath.parseFixed("0.86"), this.clearanceBase);
        }
        this.rateN = FixedMath.add(FixedMath.parseFixed("0.01"),
                FixedMath.multiply(FixedMath.parseFixed("0.0024"), this.clearanceBase));
        // Moves 40% of the way from idealWeight toward serumLevel: 60 and 80 give 68, so rateO
        // becomes 17.
        long adjusted = FixedMath.add(FixedMath.multiply(FixedMath.parseFixed("0.4"),
                FixedMath.subtract(this.serumLevel, this.idealWeight)), this.idealWeight);
        this.rateO = FixedMath.multiply(FixedMath.parseFixed("0.25"), adjusted);
        this.rateTotal = FixedMath.multiply(this.rateN, this.rateO);
        estimates[0] = FixedMath.formatFixed(this.rateTotal);
        // Variances are squares of 55% and 30% of each estimate.
        long totalSpread = FixedMath.multiply(FixedMath.parseFixed("0.55"), this.rateTotal);
        long totalSpreadAgain = FixedMath.multiply(FixedMath.parseFixed("0.55"), this.rateTotal);
        variances[0] = FixedMath.formatFixed(FixedMath.multiply(totalSpread, totalSpreadAgain));
        estimates[1] = FixedMath.formatFixed(this.rateO);
        long volumeSpread = FixedMath.multiply(FixedMath.parseFixed("0.3"), this.rateO);
        long volumeSpreadAgain = FixedMath.multiply(FixedMath.parseFixed("0.3"), this.rateO);
        variances[1] = FixedMath.formatFixed(FixedMath.multiply(volumeSpread, volumeSpreadAgain));
        this.initialize(estimates, variances, this.targetLevelA, this.targetLevelB);
        this.optimize();
        // After fitting, rateN becomes pcValues[1] / pcValues[2], which getParam14, 16 and
        // 18 read.
        this.rateN = FixedMath.divide(this.pcValues[1], this.pcValues[2]);
        this.rateO = this.pcValues[2];
    }

    /**
     * Writes elimRateQ and clearanceR as well as returning; a zero pcValues[2] throws in
     * divide.
     */
    public final long computeObjective() {
        long decayK = FixedMath.exp(FixedMath.multiply(FixedMath.parseFixed("-1"), FixedMath.multiply(
                FixedMath.divide(this.pcValues[1], this.pcValues[2]), this.limitK)));
        long gained = FixedMath.multiply(this.dosePerKg, FixedMath.subtract(FixedMath.parseFixed("1"), decayK));
        long decayA = FixedMath.exp(FixedMath.multiply(FixedMath.parseFixed("-1"), FixedMath.multiply(
                FixedMath.divide(this.pcValues[1], this.pcValues[2]), this.targetLevelA)));
        long scaled = FixedMath.multiply(FixedMath.multiply(this.limitK, this.pcValues[1]),
                FixedMath.subtract(FixedMath.parseFixed("1"), decayA));
        long decayJ = FixedMath.exp(FixedMath.multiply(FixedMath.parseFixed("-1"), FixedMath.multiply(
                FixedMath.divide(this.pcValues[1], this.pcValues[2]), this.limitJ)));
        this.elimRateQ = FixedMath.divide(gained, scaled);
        this.clearanceR = FixedMath.multiply(this.elimRateQ, decayJ);
        this.clearanceR = FixedMath.divide(this.clearanceR, FixedMath.parseFixed("100"));
        this.clearanceR = FixedMath.multiply(this.clearanceR, FixedMath.parseFixed("100"));
        return this.clearanceR;
    }

    public final void setParam8(String value) {
        this.ageYears = FixedMath.parseFixed(value);
    }

    public final String getParam7(int digits) {
        return FixedMath.formatFixedDigits(this.ageYears, digits);
    }

    public final void setParam3(String value) {
        this.serumLevel = FixedMath.parseFixed(value);
    }

    public final String getParam3(int digits) {
        return FixedMath.formatFixedDigits(this.serumLevel, digits);
    }

    public final void setParam4(String value) {
        this.dosePerKg = FixedMath.parseFixed(value);
    }

    public final String getParam4(int digits) {
        return FixedMath.formatFixedDigits(this.dosePerKg, digits);
    }

    public final void setParam5(String value) {
        this.targetLevelA = FixedMath.parseFixed(value);
    }

    public final String getParam5(int digits) {
        return FixedMath.formatFixedDigits(this.targetLevelA, digits);
    }

    public final void setParam6(String value) {
        this.targetLevelB = FixedMath.parseFixed(value);
    }

    public final String getParam6(int digits) {
        return FixedMath.formatFixedDigits(this.targetLevelB, digits);
    }

    public final void setParam7(String gender) {
        this.gender = gender;
    }

    public final String getParam8(int digits) {
        return FixedMath.formatFixedDigits(this.weightKg, digits);
    }

    public final void setParam9(String value) {
        this.weightKg = FixedMath.parseFixed(value);
    }

    public final void setParam10(String value) {
        this.heightCm = FixedMath.parseFixed(value);
    }

    public final String getParam11(int digits) {
        return FixedMath.formatFixedDigits(this.heightCm, digits);
    }

    public final void setParam11(String value) {
        this.limitJ = FixedMath.parseFixed(value);
    }

    public final String getParam12(int digits) {
        return FixedMath.formatFixedDigits(this.limitJ, digits);
    }

    public final void setParam12(String value) {
        this.limitK = FixedMath.parseFixed(value);
    }

    public final String getParam13(int digits) {
        return FixedMath.formatFixedDigits(this.limitK, digits);
    }

    public final String getParam14(int digits) {
        return FixedMath.formatFixedDigits(this.rateN, digits);
    }

    public final String getParam15(int digits) {
        return FixedMath.formatFixedDigits(this.rateO, digits);
    }

    public final String getParam16(int digits) {
        long decay = FixedMath.exp(FixedMath.multiply(
                FixedMath.multiply(FixedMath.parseFixed("-1"), this.rateN), this.limitJ));
        // Overwrites elimRateQ from clearanceR, which comes from the last computeObjective or
        // getParam17.
        this.elimRateQ = FixedMath.divide(this.clearanceR, decay);
        return FixedMath.formatFixedDigits(this.elimRateQ, digits);
    }

    public final String getParam17(int digits) {
        // Reruns computeObjective, which also overwrites elimRateQ.
        this.computeObjective();
        return FixedMath.formatFixedDigits(this.clearanceR, digits);
    }

    public final String getParam18(int digits) {
        long decay = FixedMath.exp(FixedMath.multiply(
                FixedMath.multiply(FixedMath.parseFixed("-1"), this.rateN),
                FixedMath.subtract(this.targetLevelA, this.limitK)));
        // Reads elimRateQ as last written by getParam16, getParam17 or computeObjective, so call
        // order changes the result.
        this.volumeS = FixedMath.multiply(this.elimRateQ, decay);
        return FixedMath.formatFixedDigits(this.volumeS, digits);
    }

    public final String getDeviationLabel(int digits, int index) {
        String[] labels = this.formatDeviations(digits);
        // Index is one-based; 0 throws ArrayIndexOutOfBoundsException.
        return labels[index - 1];
    }

    public final String getResultLabel(int digits, int index) {
        String[] labels = this.formatResults(digits);
        return labels[index - 1];
    }
}
