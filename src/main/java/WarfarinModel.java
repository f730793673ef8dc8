/**
 * Converts between a dose and a predicted level through a five-parameter model fitted with
 * OptimizerBase. setUpModel sets fixed start values and variances for m, Cmax, k, clearance and
 * volume, passes them to initialize with tau and the measured level, and calls optimize. The
 * formulas read pcValues[1] to pcValues[5] in the same order as those five start values.
 * computeObjective predicts the level of the entered dose, and finishStep does the same for
 * newDose. refreshStep solves that equation backwards for the dose that gives newLevel.
 */
public final class WarfarinModel extends OptimizerBase {
    private long dose;
    private long tau;
    private long measuredLevel;
    private long newDose;
    private long newLevel;
    /**
     * Start values set in setUpModel and used only to be formatted into startValues.
     */
    private long startM;
    private long startCmax;
    private long startK;
    private long startClearance;
    private long startVolume;

    public final void setUpModel() {
	String[] startValues = new String[5];
	String[] variances = new String[5];
	this.startM = FixedMath.parseFixed("0.422");
	this.startCmax = FixedMath.parseFixed("6");
	this.startK = FixedMath.parseFixed("0.98");
	this.startClearance = FixedMath.parseFixed("2.19");
	this.startVolume = FixedMath.parseFixed("7.5");
	startValues[0] = FixedMath.formatFixed(this.startM);
	// Variances go in as decimal strings, slot by slot in the same order as the start values.
	variances[0] = "0.16";
	startValues[1] = FixedMath.formatFixed(this.startCmax);
	variances[1] = "4";
	startValues[2] = FixedMath.formatFixed(this.startK);
	variances[2] = "0.0289";
	startValues[3] = FixedMath.formatFixed(this.startClearance);
	variances[3] = "4";
	startValues[4] = FixedMath.formatFixed(this.startVolume);
	variances[4] = "49";
	// tau and measuredLevel come from setParam5 and setParam6 and must be set before this call.
	initialize(startValues, variances, this.tau, this.measuredLevel);
	optimize();
    }

    public final void refreshStep() {
	// S = m·Cl/(V·k²); here S stays positive, whereas finishStep and computeObjective use −S, and
	// the algebra below accounts for the sign.
	long ratio = FixedMath.divide(FixedMath.multiply(this.pcValues[1],
						 this.pcValues[4]),
				   this.pcValues[5]);
	long scaled = FixedMath.divide(ratio,
				    FixedMath.pow(this.pcValues[3],
						  FixedMath.parseFixed("2")));
	long decay
	    = FixedMath.multiply(this.pcValues[3], this.tau);
	long decayTerm = FixedMath.subtract(FixedMath.parseFixed("1"),
				       FixedMath.exp(FixedMath.multiply(FixedMath.parseFixed("-1"),
								   decay)));
	long correction = FixedMath.subtract(FixedMath.parseFixed("1"),
					FixedMath.divide(decay, decayTerm));
	// shape undoes the final power law of finishStep, so shape equals 1/exponent: level 2.5 gives
	// 2.5^0.383 ≈ 1.4204 and shape ≈ 4.368·1.4204 − 3.36 ≈ 2.844.
	long shape
	    = FixedMath.subtract(FixedMath.multiply(FixedMath.parseFixed("4.368"),
					  FixedMath.pow(this.newLevel,
							FixedMath.parseFixed("0.383"))),
			    FixedMath.parseFixed("3.36"));
	long slope
	    = FixedMath.multiply(FixedMath.divide(FixedMath.multiply(FixedMath.parseFixed("-1"),
							this.pcValues[1]),
					  this.pcValues[3]),
			    shape);
	// Solving exponent = −S·c − (m/k)·ln X for X, with exponent = 1/shape, gives ln X = (1 +
	// S·c·shape)/slope, where slope = −m·shape/k and X = dose/(V·Cmax·recovery).
	long growth
	    = FixedMath.exp(FixedMath.divide(FixedMath.add(FixedMath.parseFixed("1"),
							FixedMath.multiply(FixedMath.multiply(scaled,
										    correction),
								      shape)),
					  slope));
	// recovery = 1 − e^(−Cl·tau/V); with Cl 2.19, V 7.5 and tau 1 it is 1 − e^(−0.292) ≈ 0.253.
	long recovery
	    = FixedMath.subtract(FixedMath.parseFixed("1"),
			    FixedMath.exp(FixedMath.multiply(FixedMath.divide(FixedMath.multiply(FixedMath.parseFixed("-1"),
										    this.pcValues[4]),
								      this.pcValues[5]),
							this.tau)));
	// Undoing X: dose = X·Cmax·recovery·V.
	this.newDose
	    = FixedMath.multiply(FixedMath.multiply(FixedMath.multiply(growth,
							this.pcValues[2]),
					  recovery),
			    this.pcValues[5]);
    }

    public final void finishStep() {
	long ratio
	    = FixedMath.multiply(FixedMath.parseFixed("-1"),
			    FixedMath.divide(FixedMath.multiply(this.pcValues[1],
							this.pcValues[4]),
					  this.pcValues[5]));
	long scaled = FixedMath.divide(ratio,
				    FixedMath.pow(this.pcValues[3],
						  FixedMath.parseFixed("2")));
	long decay
	    = FixedMath.multiply(this.pcValues[3], this.tau);
	long decayTerm = FixedMath.subtract(FixedMath.parseFixed("1"),
				       FixedMath.exp(FixedMath.multiply(FixedMath.parseFixed("-1"),
								   decay)));
	long correction = FixedMath.subtract(FixedMath.parseFixed("1"),
					FixedMath.divide(decay, decayTerm));
	long recovery
	    = FixedMath.subtract(FixedMath.parseFixed("1"),
			    FixedMath.exp(FixedMath.multiply(FixedMath.divide(FixedMath.multiply(FixedMath.parseFixed("-1"),
										    this.pcValues[4]),
								      this.pcValues[5]),
							this.tau)));
	// logTerm = (m/k)·ln(newDose/V/(Cmax·recovery)), the dose-dependent part of the exponent.
	long logTerm
	    = FixedMath.multiply(FixedMath.divide(this.pcValues[1],
					  this.pcValues[3]),
			    FixedMath.ln(FixedMath.divide(FixedMath.divide(this.newDose,
								      this.pcValues[5]),
							FixedMath.multiply(this.pcValues[2],
								      recovery))));
	// Level = ((1/exponent + 3.36)/4.368)^(1/0.383); exponent 1/2.844 ≈ 0.3516 gives back 2.5,
	// matching the shape example in refreshStep.
	long exponent = FixedMath.subtract(FixedMath.multiply(scaled, correction),
				      logTerm);
	this.newLevel
	    = FixedMath.pow(FixedMath.divide(FixedMath.add(FixedMath.divide(FixedMath.parseFixed("1"),
								      exponent),
							FixedMath.parseFixed("3.36")),
					  FixedMath.parseFixed("4.368")),
			    FixedMath.divide(FixedMath.parseFixed("1"),
					  FixedMath.parseFixed("0.383")));
    }

    public final long computeObjective() {
	// Same chain as finishStep on the entered dose instead of newDose, so changes the step methods
	// make to newDose do not move the objective.
	long ratio
	    = FixedMath.multiply(FixedMath.parseFixed("-1"),
			    FixedMath.divide(FixedMath.multiply(this.pcValues[1],
							this.pcValues[4]),
					  this.pcValues[5]));
	long scaled = FixedMath.divide(ratio,
				    FixedMath.pow(this.pcValues[3],
						  FixedMath.parseFixed("2")));
	long decay = FixedMath.multiply(this.pcValues[3], this.tau);
	long decayTerm = FixedMath.subtract(FixedMath.parseFixed("1"),
				       FixedMath.exp(FixedMath.multiply(FixedMath.parseFixed("-1"),
								   decay)));
	long correction = FixedMath.subtract(FixedMath.parseFixed("1"),
					FixedMath.divide(decay, decayTerm));
	long recovery
	    = FixedMath.subtract(FixedMath.parseFixed("1"),
			    FixedMath.exp(FixedMath.multiply(FixedMath.divide(FixedMath.multiply(FixedMath.parseFixed("-1"),
										    this.pcValues[4]),
								      this.pcValues[5]),
							this.tau)));
	long logTerm
	    = FixedMath.multiply(FixedMath.divide(this.pcValues[1],
					  this.pcValues[3]),
			    FixedMath.ln(FixedMath.divide(FixedMath.divide(this.dose,
								      this.pcValues[5]),
							FixedMath.multiply(this.pcValues[2],
								      recovery))));
	long exponent = FixedMath.subtract(FixedMath.multiply(scaled, correction),
				      logTerm);
	long result
	    = FixedMath.pow(FixedMath.divide(FixedMath.add(FixedMath.divide(FixedMath.parseFixed("1"),
								      exponent),
							FixedMath.parseFixed("3.36")),
					  FixedMath.parseFixed("4.368")),
			    FixedMath.divide(FixedMath.parseFixed("1"),
					  FixedMath.parseFixed("0.383")));
	return result;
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

    public final void setParam4(String value) {
	// Setting the dose also resets newDose; setParam6 does the same for newLevel.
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

    public final String getEstimateLabel(int precision, int index) {
	// index counts from 1, so index 1 reads element 0.
	return this.formatEstimates(precision)[index - 1];
    }

    public final String getDeviationLabel(int precision, int index) {
	return this.formatDeviations(precision)[index - 1];
    }
}
