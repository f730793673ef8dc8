/**
 * Model whose optimizer tunes a single estimate, seeded from computeError(), within
 * lowerBound..upperBound.
 */
public final class DosingModel extends OptimizerBase
{

	private long age;
	private long weight;
	private long levelBase;
	private long clearance;
	private long lowerBound;
	private long upperBound;
	private long volumeFactor;
	private long currentDose;
	private long previousDose;

	// 0.335 * (1 - 0.0058 * age) * weight * volumeFactor, divided by levelBase^0.6
	private long computeError()
	{
		long targetLevel = FixedMath.pow(levelBase, FixedMath.parseFixed("0.6"));
		long ageFactor = FixedMath.multiply(FixedMath.parseFixed("0.0058"), age);
		long agePart = FixedMath.subtract(FixedMath.parseFixed("1"), ageFactor);
		long weightPart = FixedMath.multiply(weight, volumeFactor);
		long volume = FixedMath.multiply(FixedMath.parseFixed("0.335"), FixedMath.multiply(agePart, weightPart));
		long difference = FixedMath.divide(volume, targetLevel);
		return difference;
	}

	public final void setUpModel()
	{
		// The optimizer must be initialized before optimize() runs, and the bounds must already be
		// set through setParam5 and setParam6.
		initialize(new String[]{ FixedMath.formatFixed(computeError()) }, new String[]{ "1000" }, lowerBound, upperBound);
		optimize();
	}

	public final void refreshStep()
	{
		// Reads pcValues[1], so setUpModel must have run first.
		currentDose = FixedMath.multiply(FixedMath.multiply(previousDose, this.pcValues[1]), lowerBound);
	}

	public final void finishStep()
	{
		long quantity = FixedMath.multiply(this.pcValues[1], lowerBound);
		// Divides by the product that refreshStep multiplied by, so running refreshStep and then
		// finishStep returns previousDose to its earlier value.
		previousDose = FixedMath.divide(currentDose, quantity);
	}

	public final long computeObjective()
	{
		long quantity = FixedMath.multiply(this.pcValues[1], lowerBound);
		// A zero pcValues[1] or a zero lowerBound makes this divisor zero.
		long objectiveValue = FixedMath.divide(clearance, quantity);
		return objectiveValue;
	}

	public final String getParam1(int i)
	{
		// currentDose is held at 1000 times the entered value; setParam1 multiplies by 1000 and
		// this divides it back out.
		long value = FixedMath.divide(currentDose, FixedMath.parseFixed("1000"));
		String result = FixedMath.formatFixedDigits(value, i);
		return result;
	}

	public final String getParam2(int i)
	{
		return FixedMath.formatFixedDigits(previousDose, i);
	}

	public final void setParam1(String s)
	{
		long divisor = FixedMath.parseFixed("1000");
		long numerator = FixedMath.parseFixed(s);
		long now = FixedMath.multiply(divisor, numerator);
		currentDose = now;
	}

	public final void setParam2(String s)
	{
		long totalDose = FixedMath.parseFixed(s);
		previousDose = totalDose;
	}

	public final void setParam8(String s)
	{
		long weeks = FixedMath.parseFixed(s);
		age = weeks;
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
		String result = FixedMath.formatFixedDigits(weight, i);
		return result;
	}

	public final void setParam9(String s)
	{
		levelBase = FixedMath.parseFixed(s);
	}

	public final String getParam8(int i)
	{
		return FixedMath.formatFixedDigits(levelBase, i);
	}

	public final void setParam4(String s)
	{
		long divisor = FixedMath.parseFixed("1000");
		long value = FixedMath.parseFixed(s);
		long result = FixedMath.multiply(divisor, value);
		clearance = result;
		// Setting clearance also overwrites currentDose, so call setParam1 after this if the two
		// should differ.
		currentDose = clearance;
	}

	public final String getParam4(int i)
	{
		long divisor = FixedMath.parseFixed("1000");
		long value = FixedMath.divide(clearance, divisor);
		String result = FixedMath.formatFixedDigits(value, i);
		return result;
	}

	public final void setParam5(String s)
	{
		long quantity = FixedMath.parseFixed(s);
		lowerBound = quantity;
	}

	public final String getParam5(int i)
	{
		long value = lowerBound;
		String result = FixedMath.formatFixedDigits(value, i);
		return result;
	}

	public final void setParam6(String s)
	{
		long value = FixedMath.parseFixed(s);
		upperBound = value;
		// Setting upperBound also overwrites previousDose, so call setParam2 after this if the two
		// should differ.
		previousDose = upperBound;
	}

	public final String getParam6(int i)
	{
		return FixedMath.formatFixedDigits(upperBound, i);
	}

	public final void setParam7(String s)
	{
		long value = FixedMath.parseFixed(s);
		volumeFactor = value;
	}

	public final String getDeviationLabel(int i, int k)
	{
		String deviations[] = this.formatDeviations(i);
		// k is 1-based; k = 0 or k past the array length throws.
		String result = deviations[k - 1];
		return result;
	}

	public final String getResultLabel(int i, int k)
	{
		String results[] = this.formatResults(i);
		String result = results[k - 1];
		return result;
	}

	public DosingModel()
	{
	}
}
