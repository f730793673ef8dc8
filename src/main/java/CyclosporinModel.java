/**
 * Converts between a dose and a predicted trough level for a one-compartment model with
 * first-order absorption, and runs it through OptimizerBase. The setParam methods store patient
 * inputs as fixed-point longs first. setUpModel then derives absorption rate, volume,
 * bioavailability and one starting clearance, passes that start value and its variance to
 * initialize together with tau and the measured level, and calls optimize. computeObjective
 * predicts the level of the entered dose for the clearance held in pcValues[1]. refreshStep and
 * finishStep use the same formula to convert between newDose and newLevel.
 */
public final class CyclosporinModel extends OptimizerBase {
    private long weight;
    private long dose;
    private long tau;
    private long measuredLevel;
    private long transplantDay;
    private long diltiazemFactor;
    private long newDose;
    private long newLevel;
    /**
     * absorptionRate, clearance, volume and bioavailability are only derived in setUpModel, and
     * the step methods read them, so those methods must run after it.
     */
    private long absorptionRate;
    private long clearance;
    private long volume;
    private long bioavailability;

    public final void setUpModel() {
	String[] startValues = new String[1];
	String[] variances = new String[1];
	this.absorptionRate = FixedMath.parseFixed("0.3");
	// Starting clearance is 0.281 times weight times diltiazemFactor, e.g. 0.281·70·1 = 19.67, so
	// setParam3 and setParam7 must come before this call.
	this.clearance = FixedMath.multiply(FixedMath.parseFixed("0.281"),
				   FixedMath.multiply(this.weight, this.diltiazemFactor));
	this.volume = FixedMath.multiply(FixedMath.parseFixed("4"), this.weight);
	// F = 0.2 + 10·|day − 7| / ((day + 10)·60); for transplantDay 30 that is 0.2 + 230/2400 ≈
	// 0.2958, and at day 7 it is exactly 0.2.
	long spread = FixedMath.multiply(FixedMath.parseFixed("10"),
				    FixedMath.absolute(FixedMath.subtract(this.transplantDay,
								FixedMath.parseFixed("7"))));
	long scale = FixedMath.multiply(FixedMath.add(this.transplantDay,
						 FixedMath.parseFixed("10")),
				   FixedMath.parseFixed("60"));
	this.bioavailability = FixedMath.add(FixedMath.parseFixed("0.2"), FixedMath.divide(spread, scale));
	startValues[0] = FixedMath.formatFixed(this.clearance);
	// The one variance is the square of 0.204 times the starting clearance: 19.67 gives 4.013² ≈
	// 16.1.
	variances[0]
	    = FixedMath.formatFixed(FixedMath
				   .multiply(FixedMath
					    .multiply(FixedMath
						     .parseFixed("0.204"),
						 this.clearance),
					FixedMath
					    .multiply(FixedMath
						     .parseFixed("0.204"),
						 this.clearance)));
	// tau and measuredLevel come from setParam5 and setParam6, which must already be set.
	initialize(startValues, variances,
		   this.tau,
		   this.measuredLevel);
	optimize();
    }

    /**
     * Solves the level formula for the dose: newDose = newLevel·(ka·V − Cl)·(e^(Cl·tau/V) − 1) /
     * (1000·F·ka), with Cl read from pcValues[1]; for V 280 and Cl 20 the margin is 0.3·280 − 20 =
     * 64.
     */
    public final void refreshStep() {
	long growth = FixedMath.multiply(FixedMath.divide(this.pcValues[1], this.volume),
			       this.tau);
	growth = FixedMath.subtract(FixedMath.exp(growth), FixedMath.parseFixed("1"));
	long capacity = FixedMath.multiply(this.absorptionRate, this.volume);
	long margin
	    = FixedMath.subtract(capacity, this.pcValues[1]);
	this.newDose
	    = FixedMath.divide(FixedMath.multiply(this.newLevel,
					  FixedMath.multiply(margin, growth)),
			    FixedMath.multiply(FixedMath.multiply(this.bioavailability,
							FixedMath.parseFixed("1000")),
					  this.absorptionRate));
    }

    /**
     * Inverse of refreshStep: it turns newDose into newLevel with the same margin and growth
     * terms, so running one after the other gives back the start value up to fixed-point rounding.
     */
    public final void finishStep() {
	long capacity = FixedMath.multiply(this.absorptionRate, this.volume);
	long margin = FixedMath.subtract(capacity, this.pcValues[1]);
	long growth = FixedMath.multiply(FixedMath.divide(this.pcValues[1], this.volume),
			       this.tau);
	growth = FixedMath.subtract(FixedMath.exp(growth), FixedMath.parseFixed("1"));
	this.newLevel
	    = FixedMath.divide(FixedMath.multiply(FixedMath.multiply(FixedMath.parseFixed("1000"),
							FixedMath.multiply(this.bioavailability,
								      this.newDose)),
					  this.absorptionRate),
			    FixedMath.multiply(margin, growth));
    }

    /**
     * Same formula as finishStep, but on the entered dose rather than newDose, so the result
     * depends only on patient inputs and the clearance in pcValues[1].
     */
    public final long computeObjective() {
	long numerator = FixedMath.multiply(this.bioavailability,
				       FixedMath.multiply(this.dose,
						     FixedMath.parseFixed("1000")));
	long capacity = FixedMath.multiply(this.absorptionRate, this.volume);
	long margin
	    = FixedMath.subtract(capacity, this.pcValues[1]);
	long growth = FixedMath.multiply(FixedMath.divide(this.pcValues[1],
						  this.volume),
				    this.tau);
	growth = FixedMath.subtract(FixedMath.exp(growth), FixedMath.parseFixed("1"));
	return FixedMath.divide(FixedMath.multiply(numerator, this.absorptionRate),
			       FixedMath.multiply(margin, growth));
    }

    public final String getParam1(int precision) {
	return FixedMath.formatFixedDigits(this.newDose, precision);
    }

    public final String getParam2(int precision) {
	return FixedMath.formatFixedDigits(this.newLevel, precision);
    }

    public final void setParam1(String value) {
	this.newDose = FixedMath.parseFixed(value);
    }

    public final void setParam2(String value) {
	this.newLevel = FixedMath.parseFixed(value);
    }

    public final void setParam3(String value) {
	this.weight = FixedMath.parseFixed(value);
    }

    public final String getParam3(int precision) {
	return FixedMath.formatFixedDigits(this.weight, precision);
    }

    public final void setParam4(String value) {
	// Storing the dose also resets newDose, so the step methods start from the entered regimen;
	// setParam6 does the same for newLevel.
	this.newDose = this.dose = FixedMath.parseFixed(value);
    }

    public final String getParam4(int precision) {
	return FixedMath.formatFixedDigits(this.dose, precision);
    }

    public final void setParam5(String value) {
	this.tau = FixedMath.parseFixed(value);
    }

    public final String getParam5(int precision) {
	return FixedMath.formatFixedDigits(this.tau, precision);
    }

    public final void setParam6(String value) {
	this.newLevel = this.measuredLevel = FixedMath.parseFixed(value);
    }

    public final String getParam6(int precision) {
	return FixedMath.formatFixedDigits(this.measuredLevel, precision);
    }

    public final void setParam7(String value) {
	// Writes the factor to standard output each time it is set.
	this.diltiazemFactor = FixedMath.parseFixed(value);
	System.out.println("dil:" + FixedMath.formatFixed(this.diltiazemFactor));
    }

    public final String getEstimateLabel(int precision, int index) {
	// index counts from 1, so index 1 reads element 0.
	return this.formatEstimates(precision)[index - 1];
    }

    public final String getDeviationLabel(int precision, int index) {
	return this.formatDeviations(precision)[index - 1];
    }

    public final void setParam8(String value) {
	this.transplantDay = FixedMath.parseFixed(value);
    }

    public final String getParam7(int precision) {
	return FixedMath.formatFixedDigits(this.transplantDay, precision);
    }
}
