/**
 * Fitted values are read from pcValues at indices 1 and 2; index 0 is never read
 * here. Setters must run before setUpModel.
 */
public final class PhenytoinModel extends OptimizerBase {
    private long weightKg;
    private long dose;
    private long tau;
    private long measuredLevel;
    private long newDose;
    private long newLevel;
    private long dosingRate;
    private long vmax;
    private long km;

    public final void setUpModel() {
        String[] estimates = new String[2];
        String[] variances = new String[2];
        // The first estimate scales with weight, e.g. 70 kg gives 7.22 * 70 = 505.4.
        this.vmax = FixedMath.multiply(FixedMath.parseFixed("7.22"), this.weightKg);
        this.km = FixedMath.parseFixed("4.44");
        // Turns the per-dose rate into a daily one: 100 every 8 hours gives 100 * 24 / 8 = 300. A
        // zero tau throws from divide.
        this.dosingRate = FixedMath.multiply(this.dose,
                FixedMath.divide(FixedMath.parseFixed("24"), this.tau));
        estimates[0] = FixedMath.formatFixed(this.vmax);
        // The variance is the square of 23.8% of the estimate: 505.4 gives a spread near 120.3 and
        // a variance near 14470.
        long spread = FixedMath.multiply(FixedMath.parseFixed("0.238"), this.vmax);
        long spreadAgain = FixedMath.multiply(FixedMath.parseFixed("0.238"), this.vmax);
        variances[0] = FixedMath.formatFixed(FixedMath.multiply(spread, spreadAgain));
        estimates[1] = FixedMath.formatFixed(this.km);
        variances[1] = "5.76";
        // initialize has to run before optimize.
        this.initialize(estimates, variances, this.tau, this.measuredLevel);
        this.optimize();
    }

    public final void refreshStep() {
        // newDose is derived from newLevel here and finishStep does the reverse, so each step reads
        // what the other wrote.
        long saturated = FixedMath.multiply(this.pcValues[1], this.newLevel);
        long halfPoint = FixedMath.add(this.pcValues[2], this.newLevel);
        long rate = FixedMath.divide(saturated, halfPoint);
        long perDose = FixedMath.divide(FixedMath.parseFixed("24"), this.tau);
        this.newDose = FixedMath.divide(rate, perDose);
    }

    public final void finishStep() {
        long perDose = FixedMath.divide(FixedMath.parseFixed("24"), this.tau);
        long dailyRate = FixedMath.multiply(this.newDose, perDose);
        long numerator = FixedMath.multiply(dailyRate, this.pcValues[2]);
        long remaining = FixedMath.subtract(this.pcValues[1], dailyRate);
        this.newLevel = FixedMath.divide(numerator, remaining);
    }

    public final long computeObjective() {
        // When dosingRate equals pcValues[1] the denominator is zero and divide throws; above it
        // the result turns negative.
        long numerator = FixedMath.multiply(this.dosingRate, this.pcValues[2]);
        long remaining = FixedMath.subtract(this.pcValues[1], this.dosingRate);
        return FixedMath.divide(numerator, remaining);
    }

    public final String getParam1(int digits) {
        return FixedMath.formatFixedDigits(this.newDose, digits);
    }

    public final String getParam2(int digits) {
        return FixedMath.formatFixedDigits(this.newLevel, digits);
    }

    public final void setParam1(String value) {
        this.newDose = FixedMath.parseFixed(value);
    }

    public final void setParam2(String value) {
        this.newLevel = FixedMath.parseFixed(value);
    }

    public final void setParam3(String value) {
        this.weightKg = FixedMath.parseFixed(value);
    }

    public final String getParam3(int digits) {
        return FixedMath.formatFixedDigits(this.weightKg, digits);
    }

    public final void setParam4(String value) {
        this.dose = FixedMath.parseFixed(value);
        // Seeds newDose, so a setParam1 called earlier is lost and one called later wins.
        this.newDose = this.dose;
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
        // Seeds newLevel, so a setParam2 called earlier is lost and one called later wins.
        this.newLevel = this.measuredLevel;
    }

    public final String getParam6(int digits) {
        return FixedMath.formatFixedDigits(this.measuredLevel, digits);
    }

    public final String getEstimateLabel(int digits, int index) {
        String[] labels = this.formatEstimates(digits);
        // Index is one-based; 0 throws ArrayIndexOutOfBoundsException.
        return labels[index - 1];
    }

    public final String getDeviationLabel(int digits, int index) {
        String[] labels = this.formatDeviations(digits);
        return labels[index - 1];
    }
}
