/**
 * Model that fits two estimates seeded from creatinine clearance and weight, then derives
 * concentration figures from their ratio.
 */
public final class ClearanceModel extends OptimizerBase
{

	private long age;
	private long weight;
	private long serumCreatinine;
	private long baseEstimate;
	private long lowerBound;
	private long upperBound;
	private long doseAmount;
	private long intervalValue;
	private long levelValue;
	private long clcr;
	private long ratio;
	private long lowerValue;
	private long upperValue;
	private long partialA;
	private long totalResult;
	private long partialB;
	public String gender;

	public final void setUpModel()
	{
		// Cockcroft-Gault creatinine clearance, converted with * 60 / 1000
		clcr = FixedMath.multiply(FixedMath.subtract(FixedMath.parseFixed("140"), age), weight);
		// Example: age 40, weight 70, creatinine 1 gives (100 * 70) / 72 = 97.2, then * 60 / 1000
		// = 5.83.
		long denominator = FixedMath.multiply(FixedMath.parseFixed("72"), serumCreatinine);
		clcr = FixedMath.divide(clcr, denominator);
		long minutesFactor = FixedMath.parseFixed("60");
		clcr = FixedMath.multiply(clcr, minutesFactor);
		long baseValue = FixedMath.parseFixed("1000");
		clcr = FixedMath.divide(clcr, baseValue);
		// Only the exact text "Female" applies the 0.85 factor. A null gender set through
		// setParam7 throws here.
		if (gender.equals("Female"))
			clcr = FixedMath.multiply(FixedMath.parseFixed("0.85"), clcr);
		System.out.print(new StringBuffer().append("Clcr=").append(FixedMath.formatFixed(clcr)).toString());
		long bodyFactor = FixedMath.parseFixed("0.98");
		lowerValue = FixedMath.multiply(bodyFactor, weight);
		bodyFactor = FixedMath.parseFixed("1.08");
		upperValue = FixedMath.multiply(bodyFactor, clcr);
		// This ratio is provisional; it is replaced from the fitted estimates once optimize()
		// returns.
		ratio = FixedMath.divide(upperValue, lowerValue);
		// The second array seeds each estimate with the square of 0.2816 * upperValue and 0.3715 *
		// weight, in the same order as the first array.
		initialize(new String[] {
			FixedMath.formatFixed(upperValue), FixedMath.formatFixed(lowerValue)
		}, new String[] {
			FixedMath.formatFixed(FixedMath.multiply(FixedMath.multiply(FixedMath.parseFixed("0.2816"), upperValue), FixedMath.multiply(FixedMath.parseFixed("0.2816"), upperValue))), FixedMath.formatFixed(FixedMath.multiply(FixedMath.multiply(FixedMath.parseFixed("0.3715"), weight), FixedMath.multiply(FixedMath.parseFixed("0.3715"), weight)))
		}, lowerBound, upperBound);
		optimize();
		// This ratio is the one that getParam14, getParam16 and getParam18 use.
		ratio = FixedMath.divide(pcValues[1], pcValues[2]);
		lowerValue = pcValues[2];
	}

	public final long computeObjective()
	{
		long objectiveValue;
		// Every exponent uses the rate pcValues[1] / pcValues[2], so a zero pcValues[2] fails
		// here.
		long baseExponent = FixedMath.multiply(FixedMath.parseFixed("-1"), FixedMath.multiply(FixedMath.divide(pcValues[1], pcValues[2]), levelValue));
		long adjustedExponent = FixedMath.exp(baseExponent);
		objectiveValue = FixedMath.multiply(baseEstimate, FixedMath.subtract(FixedMath.parseFixed("1"), adjustedExponent));
		baseExponent = FixedMath.multiply(FixedMath.parseFixed("-1"), FixedMath.multiply(FixedMath.divide(pcValues[1], pcValues[2]), lowerBound));
		adjustedExponent = FixedMath.exp(baseExponent);
		long secondTerm = FixedMath.multiply(FixedMath.multiply(levelValue, pcValues[1]), FixedMath.subtract(FixedMath.parseFixed("1"), adjustedExponent));
		baseExponent = FixedMath.multiply(FixedMath.parseFixed("-1"), FixedMath.multiply(FixedMath.divide(pcValues[1], pcValues[2]), intervalValue));
		adjustedExponent = FixedMath.exp(baseExponent);
		partialA = FixedMath.divide(objectiveValue, secondTerm);
		totalResult = FixedMath.multiply(partialA, adjustedExponent);
		totalResult = FixedMath.divide(totalResult, FixedMath.parseFixed("100"));
		totalResult = FixedMath.multiply(totalResult, FixedMath.parseFixed("100"));
		return totalResult;
	}

	public final void setParam8(String s)
	{
		long value = FixedMath.parseFixed(s);
		age = value;
	}

	public final String getParam7(int i)
	{
		String result = FixedMath.formatFixedDigits(age, i);
		return result;
	}

	public final void setParam3(String s)
	{
		long value = FixedMath.parseFixed(s);
		weight = value;
	}

	public final String getParam3(int i)
	{
		String result = FixedMath.formatFixedDigits(weight, i);
		return result;
	}

	public final void setParam9(String s)
	{
		long value = FixedMath.parseFixed(s);
		serumCreatinine = value;
	}

	public final String getParam8(int i)
	{
		String result = FixedMath.formatFixedDigits(serumCreatinine, i);
		return result;
	}

	public final void setParam4(String s)
	{
		long value = FixedMath.parseFixed(s);
		baseEstimate = value;
	}

	public final String getParam4(int i)
	{
		String result = FixedMath.formatFixedDigits(baseEstimate, i);
		return result;
	}

	public final void setParam5(String s)
	{
		long value = FixedMath.parseFixed(s);
		lowerBound = value;
	}

	public final String getParam5(int i)
	{
		String result = FixedMath.formatFixedDigits(lowerBound, i);
		return result;
	}

	public final void setParam6(String s)
	{
		long value = FixedMath.parseFixed(s);
		upperBound = value;
	}

	public final String getParam6(int i)
	{
		String result = FixedMath.formatFixedDigits(upperBound, i);
		return result;
	}

	public final void setParam7(String s)
	{
		gender = s;
	}

	public final String getDeviationLabel(int i, int k)
	{
		String deviations[] = this.formatDeviations(i);
		String result = deviations[k - 1];
		return result;
	}

	public final String getResultLabel(int i, int k)
	{
		String results[] = this.formatResults(i);
		String result = results[k - 1];
		return result;
	}

	public final void setParam10(String s)
	{
		long value = FixedMath.parseFixed(s);
		doseAmount = value;
	}

	public final String getParam11(int i)
	{
		String result = FixedMath.formatFixedDigits(doseAmount, i);
		return result;
	}

	public final void setParam11(String s)
	{
		long value = FixedMath.parseFixed(s);
		intervalValue = value;
	}

	public final String getParam12(int i)
	{
		String result = FixedMath.formatFixedDigits(intervalValue, i);
		return result;
	}

	public final void setParam12(String s)
	{
		long value = FixedMath.parseFixed(s);
		levelValue = value;
	}

	public final String getParam13(int i)
	{
		String result = FixedMath.formatFixedDigits(levelValue, i);
		return result;
	}

	public final String getParam14(int i)
	{
		String result = FixedMath.formatFixedDigits(ratio, i);
		return result;
	}

	public final String getParam15(int i)
	{
		String result = FixedMath.formatFixedDigits(lowerValue, i);
		return result;
	}

	public final String getParam16(int i)
	{
		long baseExponent = FixedMath.multiply(FixedMath.multiply(FixedMath.parseFixed("-1"), ratio), intervalValue);
		long result = FixedMath.exp(baseExponent);
		// This overwrites partialA, which getParam18 reads. Call getParam17 first, so that
		// totalResult is fresh, then this method, then getParam18.
		result = FixedMath.divide(totalResult, result);
		partialA = result;
		return FixedMath.formatFixedDigits(partialA, i);
	}

	public final String getParam17(int i)
	{
		// Recomputes totalResult before it is formatted, because the other getters read it.
		computeObjective();
		return FixedMath.formatFixedDigits(totalResult, i);
	}

	public final String getParam18(int i)
	{
		long baseExponent = FixedMath.multiply(FixedMath.multiply(FixedMath.parseFixed("-1"), ratio), FixedMath.subtract(lowerBound, levelValue));
		long result = FixedMath.exp(baseExponent);
		result = FixedMath.multiply(partialA, result);
		partialB = result;
		return FixedMath.formatFixedDigits(partialB, i);
	}

	public ClearanceModel()
	{
	}
}
