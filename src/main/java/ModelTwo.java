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
	this.altH = FixedMath.parse("0.422");
	this.altI = FixedMath.parse("6");
	this.altJ = FixedMath.parse("0.98");
	this.altK = FixedMath.parse("2.19");
	this.altL = FixedMath.parse("7.5");
	startValues[0] = FixedMath.toText(this.altH);
	variances[0] = "0.16";
	startValues[1] = FixedMath.toText(this.altI);
	variances[1] = "4";
	startValues[2] = FixedMath.toText(this.altJ);
	variances[2] = "0.0289";
	startValues[3] = FixedMath.toText(this.altK);
	variances[3] = "4";
	startValues[4] = FixedMath.toText(this.altL);
	variances[4] = "49";
	initialize(startValues, variances, this.altD, this.altE);
	optimize();
    }

    public final void refreshStep() {
	do {
	    long ratio = FixedMath.div(FixedMath.mul(OptimizerBase.pcValues[1],
						     OptimizerBase.pcValues[4]),
				       OptimizerBase.pcValues[5]);
	    long scaled = FixedMath.div(ratio,
					FixedMath.pow(OptimizerBase.pcValues[3],
						      FixedMath.parse("2")));
	    long decay
		= FixedMath.mul(OptimizerBase.pcValues[3], this.altD);
	    long decayTerm = FixedMath.sub(FixedMath.parse("1"),
					   FixedMath.exp(FixedMath.mul(FixedMath.parse("-1"),
								       decay)));
	    long correction = FixedMath.sub(FixedMath.parse("1"),
					    FixedMath.div(decay, decayTerm));
	    long shape
		= FixedMath.sub(FixedMath.mul(FixedMath.parse("4.368"),
					      FixedMath.pow(this.altG,
							    FixedMath.parse("0.383"))),
				FixedMath.parse("3.36"));
	    long slope
		= FixedMath.mul(FixedMath.div(FixedMath.mul(FixedMath.parse("-1"),
							    OptimizerBase.pcValues[1]),
					      OptimizerBase.pcValues[3]),
				shape);
	    long growth
		= FixedMath.exp(FixedMath.div(FixedMath.add(FixedMath.parse("1"),
							    FixedMath.mul(FixedMath.mul(scaled,
											correction),
									  shape)),
					      slope));
	    long recovery
		= FixedMath.sub(FixedMath.parse("1"),
				FixedMath.exp(FixedMath.mul(FixedMath.div(FixedMath.mul(FixedMath.parse("-1"),
											OptimizerBase.pcValues[4]),
									  OptimizerBase.pcValues[5]),
							    this.altD)));
	    this.altF
		= FixedMath.mul(FixedMath.mul(FixedMath.mul(growth,
							    OptimizerBase.pcValues[2]),
					      recovery),
				OptimizerBase.pcValues[5]);
	} while (false);
    }

    public final void finishStep() {
	do {
	    long ratio
		= FixedMath.mul(FixedMath.parse("-1"),
				FixedMath.div(FixedMath.mul(OptimizerBase.pcValues[1],
							    OptimizerBase.pcValues[4]),
					      OptimizerBase.pcValues[5]));
	    long scaled = FixedMath.div(ratio,
					FixedMath.pow(OptimizerBase.pcValues[3],
						      FixedMath.parse("2")));
	    long decay
		= FixedMath.mul(OptimizerBase.pcValues[3], this.altD);
	    long decayTerm = FixedMath.sub(FixedMath.parse("1"),
					   FixedMath.exp(FixedMath.mul(FixedMath.parse("-1"),
								       decay)));
	    long correction = FixedMath.sub(FixedMath.parse("1"),
					    FixedMath.div(decay, decayTerm));
	    long recovery
		= FixedMath.sub(FixedMath.parse("1"),
				FixedMath.exp(FixedMath.mul(FixedMath.div(FixedMath.mul(FixedMath.parse("-1"),
											OptimizerBase.pcValues[4]),
									  OptimizerBase.pcValues[5]),
							    this.altD)));
	    long logTerm
		= FixedMath.mul(FixedMath.div(OptimizerBase.pcValues[1],
					      OptimizerBase.pcValues[3]),
				FixedMath.log(FixedMath.div(FixedMath.div(this.altF,
									  OptimizerBase.pcValues[5]),
							    FixedMath.mul(OptimizerBase.pcValues[2],
									  recovery))));
	    long exponent = FixedMath.sub(FixedMath.mul(scaled, correction),
					  logTerm);
	    this.altG
		= FixedMath.pow(FixedMath.div(FixedMath.add(FixedMath.div(FixedMath.parse("1"),
									  exponent),
							    FixedMath.parse("3.36")),
					      FixedMath.parse("4.368")),
				FixedMath.div(FixedMath.parse("1"),
					      FixedMath.parse("0.383")));
	} while (false);
    }

    public final long computeObjective() {
	long ratio
	    = FixedMath.mul(FixedMath.parse("-1"),
			    FixedMath.div(FixedMath.mul(OptimizerBase.pcValues[1],
							OptimizerBase.pcValues[4]),
					  OptimizerBase.pcValues[5]));
	long scaled = FixedMath.div(ratio,
				    FixedMath.pow(OptimizerBase.pcValues[3],
						  FixedMath.parse("2")));
	long decay = FixedMath.mul(OptimizerBase.pcValues[3], this.altD);
	long decayTerm = FixedMath.sub(FixedMath.parse("1"),
				       FixedMath.exp(FixedMath.mul(FixedMath.parse("-1"),
								   decay)));
	long correction = FixedMath.sub(FixedMath.parse("1"),
					FixedMath.div(decay, decayTerm));
	long recovery
	    = FixedMath.sub(FixedMath.parse("1"),
			    FixedMath.exp(FixedMath.mul(FixedMath.div(FixedMath.mul(FixedMath.parse("-1"),
										    OptimizerBase.pcValues[4]),
								      OptimizerBase.pcValues[5]),
							this.altD)));
	long logTerm
	    = FixedMath.mul(FixedMath.div(OptimizerBase.pcValues[1],
					  OptimizerBase.pcValues[3]),
			    FixedMath.log(FixedMath.div(FixedMath.div(this.altC,
								      OptimizerBase.pcValues[5]),
							FixedMath.mul(OptimizerBase.pcValues[2],
								      recovery))));
	long exponent = FixedMath.sub(FixedMath.mul(scaled, correction),
				      logTerm);
	long result
	    = FixedMath.pow(FixedMath.div(FixedMath.add(FixedMath.div(FixedMath.parse("1"),
								      exponent),
							FixedMath.parse("3.36")),
					  FixedMath.parse("4.368")),
			    FixedMath.div(FixedMath.parse("1"),
					  FixedMath.parse("0.383")));
	return result;
    }

    public final String getParam1(int precision) {
	return FixedMath.format(this.altF, precision);
    }

    public final String getParam2(int precision) {
	return FixedMath.format(this.altG, precision);
    }

    public final void setParam1(String value) {
	this.altF = FixedMath.parse(value);
    }

    public final void setParam2(String value) {
	this.altG = FixedMath.parse(value);
    }

    public final void setParam4(String value) {
	this.altF = this.altC = FixedMath.parse(value);
    }

    public final String getParam4(int precision) {
	return FixedMath.format(this.altC, precision);
    }

    public final void setParam5(String value) {
	this.altD = FixedMath.parse(value);
    }

    public final String getParam5(int precision) {
	return FixedMath.format(this.altD, precision);
    }

    public final void setParam6(String value) {
	this.altG = this.altE = FixedMath.parse(value);
    }

    public final String getParam6(int precision) {
	return FixedMath.format(this.altE, precision);
    }

    public final String getDeviationLabel(int precision, int index) {
	return OptimizerBase.formatDeviations(precision)[index - 1];
    }

    public final String getResultLabel(int precision, int index) {
	return OptimizerBase.formatResults(precision)[index - 1];
    }
}
