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
	this.rateK = FixedMath.parseFixed("0.3");
	this.kappa = FixedMath.multiply(FixedMath.parseFixed("0.281"),
				   FixedMath.multiply(this.priceC, this.priceH));
	this.mu = FixedMath.multiply(FixedMath.parseFixed("4"), this.priceC);
	long spread = FixedMath.multiply(FixedMath.parseFixed("10"),
				    FixedMath.absolute(FixedMath.subtract(this.priceG,
								FixedMath.parseFixed("7"))));
	long scale = FixedMath.multiply(FixedMath.add(this.priceG,
						 FixedMath.parseFixed("10")),
				   FixedMath.parseFixed("60"));
	this.nu = FixedMath.add(FixedMath.parseFixed("0.2"), FixedMath.divide(spread, scale));
	startValues[0] = FixedMath.formatFixed(this.kappa);
	variances[0]
	    = FixedMath.formatFixed(FixedMath
				   .multiply(FixedMath
					    .multiply(FixedMath
						     .parseFixed("0.204"),
						 this.kappa),
					FixedMath
					    .multiply(FixedMath
						     .parseFixed("0.204"),
						 this.kappa)));
	initialize(startValues, variances,
		   this.priceE,
		   this.priceF);
	optimize();
    }

    public final void refreshStep() {
	long growth;
	do {
	    growth = FixedMath.multiply(FixedMath.divide(this.pcValues[1], this.mu),
				   this.priceE);
	    growth = FixedMath.subtract(FixedMath.exp(growth), FixedMath.parseFixed("1"));
	    long capacity = FixedMath.multiply(this.rateK, this.mu);
	    long margin
		= FixedMath.subtract(capacity, this.pcValues[1]);
	    this.stepI
		= FixedMath.divide(FixedMath.multiply(this.stepJ,
					      FixedMath.multiply(margin, growth)),
				FixedMath.multiply(FixedMath.multiply(this.nu,
							    FixedMath.parseFixed("1000")),
					      this.rateK));
	} while (false);
    }

    public final void finishStep() {
	long growth;
	do {
	    long capacity = FixedMath.multiply(this.rateK, this.mu);
	    long margin = FixedMath.subtract(capacity, this.pcValues[1]);
	    growth = FixedMath.multiply(FixedMath.divide(this.pcValues[1], this.mu),
				   this.priceE);
	    growth = FixedMath.subtract(FixedMath.exp(growth), FixedMath.parseFixed("1"));
	    this.stepJ
		= FixedMath.divide(FixedMath.multiply(FixedMath.multiply(FixedMath.parseFixed("1000"),
							    FixedMath.multiply(this.nu,
									  this.stepI)),
					      this.rateK),
				FixedMath.multiply(margin, growth));
	} while (false);
    }

    public final long computeObjective() {
	long result;
	do {
	    long numerator = FixedMath.multiply(this.nu,
					   FixedMath.multiply(this.priceD,
							 FixedMath.parseFixed("1000")));
	    long capacity = FixedMath.multiply(this.rateK, this.mu);
	    long margin
		= FixedMath.subtract(capacity, this.pcValues[1]);
	    long growth = FixedMath.multiply(FixedMath.divide(this.pcValues[1],
						      this.mu),
					this.priceE);
	    growth = FixedMath.subtract(FixedMath.exp(growth), FixedMath.parseFixed("1"));
	    result = FixedMath.divide(FixedMath.multiply(numerator, this.rateK),
				   FixedMath.multiply(margin, growth));
	} while (false);
	return result;
    }

    public final String getParam1(int precision) {
	return FixedMath.formatFixedDigits(this.stepI, precision);
    }

    public final String getParam2(int precision) {
	return FixedMath.formatFixedDigits(this.stepJ, precision);
    }

    public final void setParam1(String value) {
	this.stepI = FixedMath.parseFixed(value);
    }

    public final void setParam2(String value) {
	this.stepJ = FixedMath.parseFixed(value);
    }

    public final void setParam3(String value) {
	this.priceC = FixedMath.parseFixed(value);
    }

    public final String getParam3(int precision) {
	return FixedMath.formatFixedDigits(this.priceC, precision);
    }

    public final void setParam4(String value) {
	this.stepI = this.priceD = FixedMath.parseFixed(value);
    }

    public final String getParam4(int precision) {
	return FixedMath.formatFixedDigits(this.priceD, precision);
    }

    public final void setParam5(String value) {
	this.priceE = FixedMath.parseFixed(value);
    }

    public final String getParam5(int precision) {
	return FixedMath.formatFixedDigits(this.priceE, precision);
    }

    public final void setParam6(String value) {
	this.stepJ = this.priceF = FixedMath.parseFixed(value);
    }

    public final String getParam6(int precision) {
	return FixedMath.formatFixedDigits(this.priceF, precision);
    }

    public final void setParam7(String value) {
	this.priceH = FixedMath.parseFixed(value);
	System.out.println(new StringBuffer().append("dil:")
			       .append(FixedMath.formatFixed(this
							    .priceH))
			       .toString());
    }

    public final String getDeviationLabel(int precision, int index) {
	return this.formatDeviations(precision)[index - 1];
    }

    public final String getResultLabel(int precision, int index) {
	return this.formatResults(precision)[index - 1];
    }

    public final void setParam8(String value) {
	this.priceG = FixedMath.parseFixed(value);
    }

    public final String getParam7(int precision) {
	return FixedMath.formatFixedDigits(this.priceG, precision);
    }
}
