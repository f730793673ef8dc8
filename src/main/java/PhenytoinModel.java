/**
 * Fitted values are read from pcValues at indices 1 and 2; index 0 is never read
 * here. Setters must run before setUpModel.
 */
public final class PhenytoinModel extends OptimizerBase {
    private long weightKg;
    private long baseRate;
    private long timeHours;
    private long targetLevel;
    private long levelA;
    private long levelB;
    private long elimRate;
    private long uptakeRate;
    private long constantK;

    public final void setUpModel() {
        String[] estimates = new String[2];
        String[] variances = new String[2];
        // The first estimate scales with weight, e.g. 70 kg gives 7.22 * 70 = 505.4.
        this.uptakeRate = FixedMath.multiply(FixedMath.parseFixed("7.22"), this.weightKg);
        this.constantK = FixedMath.parseFixed("4.44");
        // Turns the per-dose rate into a daily one: 100 every 8 hours gives 100 * 24 / 8 = 300. A
        // zero timeHours throws from divide.
        this.elimRate = FixedMath.multiply(this.baseRate,
                FixedMath.divide(FixedMath.parseFixed("24"), this.timeHours));
        estimates[0] = FixedMath.formatFixed(this.uptakeRate);
        // The variance is the square of 23.8% of the estimate: 505.4 gives a spread near 120.3 and
        // a variance near 14470.
        long spread = FixedMath.multiply(FixedMath.parseFixed("0.238"), this.uptakeRate);
        long spreadAgain = FixedMath.multiply(FixedMath.parseFixed("0.238"), this.uptakeRate);
        variances[0] = FixedMath.formatFixed(FixedMath.multiply(spread, spreadAgain));
        estimates[1] = FixedMath.formatFixed(this.constantK);
        variances[1] = "5.76";
        // initialize has to run before optimize.
        this.initialize(estimates, variances, this.timeHours, this.targetLevel);
        this.optimize();
    }

    public final void refreshStep() {
        // levelA is derived from levelB here and finishStep does the reverse, so each step reads
        // what the other wrote.
        long saturated = FixedMath.multiply(this.pcValues[1], this.levelB);
        long halfPoint = FixedMath.add(this.pcValues[2], this.levelB);
        long rate = FixedMath.divide(saturated, halfPoint);
        long perDose = FixedMath.divide(FixedMath.parseFixed("24"), this.timeHours);
        this.levelA = FixedMath.divide(rate, perDose);
    }

    public final void finishStep() {
        long perDose = FixedMath.divide(FixedMath.parseFixed("24"), this.timeHours);
        long dailyRate = FixedMath.multiply(this.levelA, perDose);
        long numerator = FixedMath.multiply(dailyRate, this.pcValues[2]);
        long remaining = FixedMath.subtract(this.pcValues[1], dailyRate);
        this.levelB = FixedMath.divide(numerator, remaining);
    }

    public final long computeObjective() {
        // When elimRate equals pcValues[1] the denominator is zero and divide throws; above it
        // the result turns negative.
        long numerator = FixedMath.multiply(this.elimRate, this.pcValues[2]);
        long remaining = FixedMath.subtract(this.pcValues[1], this.elimRate);
        return FixedMath.divide(numerator, remaining);
    }

    public final String getParam1(int digits) {
        return FixedMath.formatFixedDigits(this.levelA, digits);
    }

    public final String getParam2(int digits) {
        return FixedMath.formatFixedDigits(this.levelB, digits);
    }

    public final void setParam1(String value) {
        this.levelA = FixedMath.parseFixed(value);
    }

    public final void setParam2(String value) {
        this.levelB = FixedMath.parseFixed(value);
    }

    public final void setParam3(String value) {
        this.weightKg = FixedMath.parseFixed(value);
    }

    public final String getParam3(int digits) {
        return FixedMath.formatFixedDigits(this.weightKg, digits);
    }

    public final void setParam4(String value) {
        this.baseRate = FixedMath.parseFixed(value);
        // Seeds levelA, so a setParam1 called earlier is lost and one called later wins.
        this.levelA = this.baseRate;
    }

    public final String getParam4(int digits) {
        return FixedMath.formatFixedDigits(this.baseRate, digits);
    }

    public final void setParam5(String value) {
        this.timeHours = FixedMath.parseFixed(value);
    }

    public final String getParam5(int digits) {
        return FixedMath.formatFixedDigits(this.timeHours, digits);
    }

    public final void setParam6(String value) {
        this.targetLevel = FixedMath.parseFixed(value);
        // Seeds levelB, so a setParam2 called earlier is lost and one called later wins.
        this.levelB = this.targetLevel;
    }

    public final String getParam6(int digits) {
        return FixedMath.formatFixedDigits(this.targetLevel, digits);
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
