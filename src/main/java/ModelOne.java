public final class ModelOne extends OptimizerBase {
    private long priceC;
    private long priceD;
    private long priceE;
    private long priceF;
    private long priceG;
    private long priceH;
    private long stepI;
    private long stepJ;
    private long rateK;
    private long kappa;
    private long mu;
    private long nu;

    public final void setUpModel() {
	String[] startValues = new String[1];
	String[] variances = new String[1];
	this.rateK = FixedMath.parse("0.3");
	this.kappa = FixedMath.mul(FixedMath.parse("0.281"),
				   FixedMath.mul(this.priceC, this.priceH));
	this.mu = FixedMath.mul(FixedMath.parse("4"), this.priceC);
	long spread = FixedMath.mul(FixedMath.parse("10"),
				    FixedMath.abs(FixedMath.sub(this.priceG,
								FixedMath.parse("7"))));
	long scale = FixedMath.mul(FixedMath.add(this.priceG,
						 FixedMath.parse("10")),
				   FixedMath.parse("60"));
	this.nu = FixedMath.add(FixedMath.parse("0.2"), FixedMath.div(spread, scale));
	startValues[0] = FixedMath.toText(this.kappa);
	variances[0]
	    = FixedMath.toText(FixedMath
				   .mul(FixedMath
					    .mul(FixedMath
						     .parse("0.204"),
						 this.kappa),
					FixedMath
					    .mul(FixedMath
						     .parse("0.204"),
						 this.kappa)));
	initialize(startValues, variances,
		   this.priceE,
		   this.priceF);
	optimize();
    }

    public final void refreshStep() {
	long growth;
	do {
	    growth = FixedMath.mul(FixedMath.div(OptimizerBase.pcValues[1], this.mu),
				   this.priceE);
	    growth = FixedMath.sub(FixedMath.exp(growth), FixedMath.parse("1"));
	    long capacity = FixedMath.mul(this.rateK, this.mu);
	    long margin
		= FixedMath.sub(capacity, OptimizerBase.pcValues[1]);
	    this.stepI
		= FixedMath.div(FixedMath.mul(this.stepJ,
					      FixedMath.mul(margin, growth)),
				FixedMath.mul(FixedMath.mul(this.nu,
							    FixedMath.parse("1000")),
					      this.rateK));
	} while (false);
    }

    public final void finishStep() {
	long growth;
	do {
	    long capacity = FixedMath.mul(this.rateK, this.mu);
	    long margin = FixedMath.sub(capacity, OptimizerBase.pcValues[1]);
	    growth = FixedMath.mul(FixedMath.div(OptimizerBase.pcValues[1], this.mu),
				   this.priceE);
	    growth = FixedMath.sub(FixedMath.exp(growth), FixedMath.parse("1"));
	    this.stepJ
		= FixedMath.div(FixedMath.mul(FixedMath.mul(FixedMath.parse("1000"),
							    FixedMath.mul(this.nu,
									  this.stepI)),
					      this.rateK),
				FixedMath.mul(margin, growth));
	} while (false);
    }

    public final long computeObjective() {
	long result;
	do {
	    long numerator = FixedMath.mul(this.nu,
					   FixedMath.mul(this.priceD,
							 FixedMath.parse("1000")));
	    long capacity = FixedMath.mul(this.rateK, this.mu);
	    long margin
		= FixedMath.sub(capacity, OptimizerBase.pcValues[1]);
	    long growth = FixedMath.mul(FixedMath.div(OptimizerBase.pcValues[1],
						      this.mu),
					this.priceE);
	    growth = FixedMath.sub(FixedMath.exp(growth), FixedMath.parse("1"));
	    result = FixedMath.div(FixedMath.mul(numerator, this.rateK),
				   FixedMath.mul(margin, growth));
	} while (false);
	return result;
    }

    public final String getParam1(int precision) {
	return FixedMath.format(this.stepI, precision);
    }

    public final String getParam2(int precision) {
	return FixedMath.format(this.stepJ, precision);
    }

    public final void setParam1(String value) {
	this.stepI = FixedMath.parse(value);
    }

    public final void setParam2(String value) {
	this.stepJ = FixedMath.parse(value);
    }

    public final void setParam3(String value) {
	this.priceC = FixedMath.parse(value);
    }

    public final String getParam3(int precision) {
	return FixedMath.format(this.priceC, precision);
    }

    public final void setParam4(String value) {
	this.stepI = this.priceD = FixedMath.parse(value);
    }

    public final String getParam4(int precision) {
	return FixedMath.format(this.priceD, precision);
    }

    public final void setParam5(String value) {
	this.priceE = FixedMath.parse(value);
    }

    public final String getParam5(int precision) {
	return FixedMath.format(this.priceE, precision);
    }

    public final void setParam6(String value) {
	this.stepJ = this.priceF = FixedMath.parse(value);
    }

    public final String getParam6(int precision) {
	return FixedMath.format(this.priceF, precision);
    }

    public final void setParam7(String value) {
	this.priceH = FixedMath.parse(value);
	System.out.println(new StringBuffer().append("dil:")
			       .append(FixedMath.toText(this
							    .priceH))
			       .toString());
    }

    public final String getDeviationLabel(int precision, int index) {
	return OptimizerBase.formatDeviations(precision)[index - 1];
    }

    public final String getResultLabel(int precision, int index) {
	return OptimizerBase.formatResults(precision)[index - 1];
    }

    public final void setParam8(String value) {
	this.priceG = FixedMath.parse(value);
    }

    public final String getParam7(int precision) {
	return FixedMath.format(this.priceG, precision);
    }
}
