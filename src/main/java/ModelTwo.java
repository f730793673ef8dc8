public final class ModelTwo extends OptimizerBase {
    private long altC;
    private long altD;
    private long altE;
    private long altF;
    private long altG;
    private long altH;
    private long altI;
    private long altJ;
    private long altK;
    private long altL;

    public final void setUpModel() {
	String[] startValues = new String[5];
	String[] variances = new String[5];
	this.altH = FixedMath.parseFixed("0.422");
	this.altI = FixedMath.parseFixed("6");
	this.altJ = FixedMath.parseFixed("0.98");
	this.altK = FixedMath.parseFixed("2.19");
	this.altL = FixedMath.parseFixed("7.5");
	startValues[0] = FixedMath.formatFixed(this.altH);
	variances[0] = "0.16";
	startValues[1] = FixedMath.formatFixed(this.altI);
	variances[1] = "4";
	startValues[2] = FixedMath.formatFixed(this.altJ);
	variances[2] = "0.0289";
	startValues[3] = FixedMath.formatFixed(this.altK);
	variances[3] = "4";
	startValues[4] = FixedMath.formatFixed(this.altL);
	variances[4] = "49";
	initialize(startValues, variances, this.altD, this.altE);
	optimize();
    }

    public final void refreshStep() {
	do {
	    long ratio = FixedMath.divide(FixedMath.multiply(this.pcValues[1],
						     this.pcValues[4]),
				       this.pcValues[5]);
	    long scaled = FixedMath.divide(ratio,
					FixedMath.pow(this.pcValues[3],
						      FixedMath.parseFixed("2")));
	    long decay
		= FixedMath.multiply(this.pcValues[3], this.altD);
	    long decayTerm = FixedMath.subtract(FixedMath.parseFixed("1"),
					   FixedMath.exp(FixedMath.multiply(FixedMath.parseFixed("-1"),
								       decay)));
	    long correction = FixedMath.subtract(FixedMath.parseFixed("1"),
					    FixedMath.divide(decay, decayTerm));
	    long shape
		= FixedMath.subtract(FixedMath.multiply(FixedMath.parseFixed("4.368"),
					      FixedMath.pow(this.altG,
							    FixedMath.parseFixed("0.383"))),
				FixedMath.parseFixed("3.36"));
	    long slope
		= FixedMath.multiply(FixedMath.divide(FixedMath.multiply(FixedMath.parseFixed("-1"),
							    this.pcValues[1]),
					      this.pcValues[3]),
				shape);
	    long growth
		= FixedMath.exp(FixedMath.divide(FixedMath.add(FixedMath.parseFixed("1"),
							    FixedMath.multiply(FixedMath.multiply(scaled,
											correction),
									  shape)),
					      slope));
	    long recovery
		= FixedMath.subtract(FixedMath.parseFixed("1"),
				FixedMath.exp(FixedMath.multiply(FixedMath.divide(FixedMath.multiply(FixedMath.parseFixed("-1"),
											this.pcValues[4]),
									  this.pcValues[5]),
							    this.altD)));
	    this.altF
		= FixedMath.multiply(FixedMath.multiply(FixedMath.multiply(growth,
							    this.pcValues[2]),
					      recovery),
				this.pcValues[5]);
	} while (false);
    }

    public final void finishStep() {
	do {
	    long ratio
		= FixedMath.multiply(FixedMath.parseFixed("-1"),
				FixedMath.divide(FixedMath.multiply(this.pcValues[1],
							    this.pcValues[4]),
					      this.pcValues[5]));
	    long scaled = FixedMath.divide(ratio,
					FixedMath.pow(this.pcValues[3],
						      FixedMath.parseFixed("2")));
	    long decay
		= FixedMath.multiply(this.pcValues[3], this.altD);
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
							    this.altD)));
	    long logTerm
		= FixedMath.multiply(FixedMath.divide(this.pcValues[1],
					      this.pcValues[3]),
				FixedMath.ln(FixedMath.divide(FixedMath.divide(this.altF,
									  this.pcValues[5]),
							    FixedMath.multiply(this.pcValues[2],
									  recovery))));
	    long exponent = FixedMath.subtract(FixedMath.multiply(scaled, correction),
					  logTerm);
	    this.altG
		= FixedMath.pow(FixedMath.divide(FixedMath.add(FixedMath.divide(FixedMath.parseFixed("1"),
									  exponent),
							    FixedMath.parseFixed("3.36")),
					      FixedMath.parseFixed("4.368")),
				FixedMath.divide(FixedMath.parseFixed("1"),
					      FixedMath.parseFixed("0.383")));
	} while (false);
    }

    public final long computeObjective() {
	long ratio
	    = FixedMath.multiply(FixedMath.parseFixed("-1"),
			    FixedMath.divide(FixedMath.multiply(this.pcValues[1],
							this.pcValues[4]),
					  this.pcValues[5]));
	long scaled = FixedMath.divide(ratio,
				    FixedMath.pow(this.pcValues[3],
						  FixedMath.parseFixed("2")));
	long decay = FixedMath.multiply(this.pcValues[3], this.altD);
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
							this.altD)));
	long logTerm
	    = FixedMath.multiply(FixedMath.divide(this.pcValues[1],
					  this.pcValues[3]),
			    FixedMath.ln(FixedMath.divide(FixedMath.divide(this.altC,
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
	return FixedMath.formatFixedDigits(this.altF, precision);
    }

    public final String getParam2(int precision) {
	return FixedMath.formatFixedDigits(this.altG, precision);
    }

    public final void setParam1(String value) {
	this.altF = FixedMath.parseFixed(value);
    }

    public final void setParam2(String value) {
	this.altG = FixedMath.parseFixed(value);
    }

    public final void setParam4(String value) {
	this.altF = this.altC = FixedMath.parseFixed(value);
    }

    public final String getParam4(int precision) {
	return FixedMath.formatFixedDigits(this.altC, precision);
    }

    public final void setParam5(String value) {
	this.altD = FixedMath.parseFixed(value);
    }

    public final String getParam5(int precision) {
	return FixedMath.formatFixedDigits(this.altD, precision);
    }

    public final void setParam6(String value) {
	this.altG = this.altE = FixedMath.parseFixed(value);
    }

    public final String getParam6(int precision) {
	return FixedMath.formatFixedDigits(this.altE, precision);
    }

    public final String getDeviationLabel(int precision, int index) {
	return this.formatDeviations(precision)[index - 1];
    }

    public final String getResultLabel(int precision, int index) {
	return this.formatResults(precision)[index - 1];
    }
}
