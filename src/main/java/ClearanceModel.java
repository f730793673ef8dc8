/**
 * Model that fits two estimates seeded from creatinine clearance and weight, then derives
 * concentration figures from their ratio, the elimination rate.
 */
public final class ClearanceModel extends OptimizerBase
{

	private long age;
	private long weight;
	private long serumCreatinine;
	private long dose;
	private long tau;
	private long measuredLevel;
	private long height;
	private long sampleTime;
	private long tin;
	private long clcr;
	private long eliminationRate;
	private long volume;
	private long clearance;
	private long peakLevel;
	private long predictedLevel;
	private long troughLevel;
	public String gender;

	public final void setUpModel()
	{
		// Cockcroft-Gault creatinine clearance, converted with * 60 / 1000
		clcr = FixedMath.multiply(FixedMath.subtract(FixedMath.parseFixed("140"), age), weight);
		long denominator = FixedMath.multiply(FixedMath.parseFixed("72"), serumCreatinine);
		clcr = FixedMath.divide(clcr, denominator);
		long minutesFactor = FixedMath.parseFixed("60");
		clcr = FixedMath.multiply(clcr, minutesFactor);
		long baseValue = FixedMath.parseFixed("1000");
		clcr = FixedMath.divide(clcr, baseValue);
		// Only the exact, case-sensitive string "Female" applies the 0.85 factor; any other value
		// leaves clcr unscaled.
		if (gender.equals("Female"))
			clcr = FixedMath.multiply(FixedMath.parseFixed("0.85"), clcr);
		System.out.print("Clcr=" + FixedMath.formatFixed(clcr));
		long bodyFactor = FixedMath.parseFixed("0.98");
		volume = FixedMath.multiply(bodyFactor, weight);
		bodyFactor = FixedMath.parseFixed("1.08");
		clearance = FixedMath.multiply(bodyFactor, clcr);
		// This rate is provisional; it is replaced from the fitted estimates once optimize() returns.
		eliminationRate = FixedMath.divide(clearance, volume);
		// The second array seeds each estimate with the square of 0.2816 * clearance and 0.3715 *
		// weight, in the same order as the first array.
		initialize(new String[] {
			FixedMath.formatFixed(clearance), FixedMath.formatFixed(volume)
		}, new String[] {
			FixedMath.formatFixed(FixedMath.multiply(FixedMath.multiply(FixedMath.parseFixed("0.2816"), clearance), FixedMath.multiply(FixedMath.parseFixed("0.2816"), clearance))), FixedMath.formatFixed(FixedMath.multiply(FixedMath.multiply(FixedMath.parseFixed("0.3715"), weight), FixedMath.multiply(FixedMath.parseFixed("0.3715"), weight)))
		}, tau, measuredLevel);
		// optimize() is expected to leave its fitted values in pcValues, which the next two lines
		// read.
		optimize();
		// This rate is the one that getParam14, getParam16 and getParam18 use.
		eliminationRate = FixedMath.divide(pcValues[1], pcValues[2]);
		// From here on, volume and getParam15 report the fitted pcValues[2] rather than 0.98 *
		// weight.
		volume = pcValues[2];
	}

	/**
	 * Computes peak = dose * (1 - e^(-k*tin)) / (tin * pcValues[1] * (1 - e^(-k*tau))) with k =
	 * pcValues[1] / pcValues[2], then decays it over sampleTime. It stores both peakLevel and
	 * predictedLevel as side effects and returns the latter.
	 */
	public final long computeObjective()
	{
		// It first holds only the numerator dose * (1 - e^(-k*tin)), not a finished objective.
		long objectiveValue;
		// Every exponent uses the rate pcValues[1] / pcValues[2], so a zero pcValues[2] fails
		// here.
		long baseExponent = FixedMath.multiply(FixedMath.parseFixed("-1"), FixedMath.multiply(FixedMath.divide(pcValues[1], pcValues[2]), tin));
		long adjustedExponent = FixedMath.exp(baseExponent);
		objectiveValue = FixedMath.multiply(dose, FixedMath.subtract(FixedMath.parseFixed("1"), adjustedExponent));
		baseExponent = FixedMath.multiply(FixedMath.parseFixed("-1"), FixedMath.multiply(FixedMath.divide(pcValues[1], pcValues[2]), tau));
		adjustedExponent = FixedMath.exp(baseExponent);
		// This divisor is zero when tin or pcValues[1] is zero, or when e^(-k*tau) equals 1.
		long secondTerm = FixedMath.multiply(FixedMath.multiply(tin, pcValues[1]), FixedMath.subtract(FixedMath.parseFixed("1"), adjustedExponent));
		baseExponent = FixedMath.multiply(FixedMath.parseFixed("-1"), FixedMath.multiply(FixedMath.divide(pcValues[1], pcValues[2]), sampleTime));
		adjustedExponent = FixedMath.exp(baseExponent);
		peakLevel = FixedMath.divide(objectiveValue, secondTerm);
		predictedLevel = FixedMath.multiply(peakLevel, adjustedExponent);
		predictedLevel = FixedMath.divide(predictedLevel, FixedMath.parseFixed("100"));
		predictedLevel = FixedMath.multiply(predictedLevel, FixedMath.parseFixed("100"));
		return predictedLevel;
	}

	public final void setParam8(String s)
	{
		age = FixedMath.parseFixed(s);
	}

	public final String getParam7(int i)
	{
		return FixedMath.formatFixedDigits(age, i);
	}

	public final void setParam3(String s)
	{
		weight = FixedMath.parseFixed(s);
	}

	public final String getParam3(int i)
	{
		return FixedMath.formatFixedDigits(weight, i);
	}

	public final void setParam9(String s)
	{
		serumCreatinine = FixedMath.parseFixed(s);
	}

	public final String getParam8(int i)
	{
		return FixedMath.formatFixedDigits(serumCreatinine, i);
	}

	public final void setParam4(String s)
	{
		dose = FixedMath.parseFixed(s);
	}

	public final String getParam4(int i)
	{
		return FixedMath.formatFixedDigits(dose, i);
	}

	public final void setParam5(String s)
	{
		tau = FixedMath.parseFixed(s);
	}

	public final String getParam5(int i)
	{
		return FixedMath.formatFixedDigits(tau, i);
	}

	public final void setParam6(String s)
	{
		measuredLevel = FixedMath.parseFixed(s);
	}

	public final String getParam6(int i)
	{
		return FixedMath.formatFixedDigits(measuredLevel, i);
	}

	public final void setParam7(String s)
	{
		gender = s;
	}

	/**
	 * k is one-based, so k = 1 returns the first formatted estimate and k = 0 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final String getEstimateLabel(int i, int k)
	{
		String estimates[] = this.formatEstimates(i);
		return estimates[k - 1];
	}

	public final String getDeviationLabel(int i, int k)
	{
		String deviations[] = this.formatDeviations(i);
		return deviations[k - 1];
	}

	public final void setParam10(String s)
	{
		height = FixedMath.parseFixed(s);
	}

	public final String getParam11(int i)
	{
		return FixedMath.formatFixedDigits(height, i);
	}

	public final void setParam11(String s)
	{
		sampleTime = FixedMath.parseFixed(s);
	}

	public final String getParam12(int i)
	{
		return FixedMath.formatFixedDigits(sampleTime, i);
	}

	public final void setParam12(String s)
	{
		tin = FixedMath.parseFixed(s);
	}

	public final String getParam13(int i)
	{
		return FixedMath.formatFixedDigits(tin, i);
	}

	/**
	 * The value is meaningful only after setUpModel, which replaces the provisional rate with the
	 * fitted one.
	 */
	public final String getParam14(int i)
	{
		return FixedMath.formatFixedDigits(eliminationRate, i);
	}

	public final String getParam15(int i)
	{
		return FixedMath.formatFixedDigits(volume, i);
	}

	public final String getParam16(int i)
	{
		// This back-extrapolates from the sample to the peak by dividing by e^(-k*sampleTime).
		// Example: predictedLevel 10, k 0.1 and sampleTime 2 give e^-0.2 ≈ 0.8187 and a peak of ≈
		// 12.21.
		long baseExponent = FixedMath.multiply(FixedMath.multiply(FixedMath.parseFixed("-1"), eliminationRate), sampleTime);
		long result = FixedMath.exp(baseExponent);
		// This overwrites peakLevel, which getParam18 reads. Call getParam17 first, so that
		// predictedLevel is fresh, then this method, then getParam18.
		result = FixedMath.divide(predictedLevel, result);
		peakLevel = result;
		return FixedMath.formatFixedDigits(peakLevel, i);
	}

	public final String getParam17(int i)
	{
		// Recomputes predictedLevel before it is formatted, because the other getters read it.
		computeObjective();
		return FixedMath.formatFixedDigits(predictedLevel, i);
	}

	public final String getParam18(int i)
	{
		// The trough decays the peak over the dosing interval minus the infusion time, tau - tin.
		// Example: peak 12.21, k 0.1, tau 12 and tin 1 give e^-1.1 ≈ 0.3329 and a trough of ≈
		// 4.06.
		long baseExponent = FixedMath.multiply(FixedMath.multiply(FixedMath.parseFixed("-1"), eliminationRate), FixedMath.subtract(tau, tin));
		long result = FixedMath.exp(baseExponent);
		result = FixedMath.multiply(peakLevel, result);
		troughLevel = result;
		return FixedMath.formatFixedDigits(troughLevel, i);
	}

	public ClearanceModel()
	{
	}
}
