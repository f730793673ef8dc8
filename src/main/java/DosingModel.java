/**
 * Digoxin model whose optimizer tunes a single estimate, Cl/F, seeded from estimateClearance().
 */
public final class DosingModel extends OptimizerBase
{

	private long age;
	private long weight;
	private long serumCreatinine;
	private long dose;
	private long tau;
	private long measuredLevel;
	private long genderFactor;
	private long newDose;
	private long newLevel;

	// 0.335 * (1 - 0.0058 * age) * weight * genderFactor, divided by serumCreatinine^0.6
	private long estimateClearance()
	{
		long creatinineFactor = FixedMath.pow(serumCreatinine, FixedMath.parseFixed("0.6"));
		long ageFactor = FixedMath.multiply(FixedMath.parseFixed("0.0058"), age);
		long agePart = FixedMath.subtract(FixedMath.parseFixed("1"), ageFactor);
		long weightPart = FixedMath.multiply(weight, genderFactor);
		long numerator = FixedMath.multiply(FixedMath.parseFixed("0.335"), FixedMath.multiply(agePart, weightPart));
		return FixedMath.divide(numerator, creatinineFactor);
	}

	public final void setUpModel()
	{
		// The optimizer must be initialized before optimize() runs, and tau and measuredLevel must
		// already be set through setParam5 and setParam6.
		initialize(new String[]{ FixedMath.formatFixed(estimateClearance()) }, new String[]{ "1000" }, tau, measuredLevel);
		optimize();
	}

	public final void refreshStep()
	{
		// Reads pcValues[1], so setUpModel must have run first.
		newDose = FixedMath.multiply(FixedMath.multiply(newLevel, this.pcValues[1]), tau);
	}

	public final void finishStep()
	{
		long quantity = FixedMath.multiply(this.pcValues[1], tau);
		// Divides by the product that refreshStep multiplied by, so running refreshStep and then
		// finishStep returns newLevel to its earlier value.
		newLevel = FixedMath.divide(newDose, quantity);
	}

	public final long computeObjective()
	{
		long quantity = FixedMath.multiply(this.pcValues[1], tau);
		// A zero pcValues[1] or a zero tau makes this divisor zero.
		return FixedMath.divide(dose, quantity);
	}

	public final String getParam1(int i)
	{
		// newDose is held at 1000 times the entered value; setParam1 multiplies by 1000 and
		// this divides it back out.
		long value = FixedMath.divide(newDose, FixedMath.parseFixed("1000"));
		return FixedMath.formatFixedDigits(value, i);
	}

	public final String getParam2(int i)
	{
		return FixedMath.formatFixedDigits(newLevel, i);
	}

	public final void setParam1(String s)
	{
		long divisor = FixedMath.parseFixed("1000");
		long numerator = FixedMath.parseFixed(s);
		newDose = FixedMath.multiply(divisor, numerator);
	}

	public final void setParam2(String s)
	{
		newLevel = FixedMath.parseFixed(s);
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
		long divisor = FixedMath.parseFixed("1000");
		long value = FixedMath.parseFixed(s);
		dose = FixedMath.multiply(divisor, value);
		// Setting dose also overwrites newDose, so call setParam1 after this if the two
		// should differ.
		newDose = dose;
	}

	public final String getParam4(int i)
	{
		long divisor = FixedMath.parseFixed("1000");
		long value = FixedMath.divide(dose, divisor);
		return FixedMath.formatFixedDigits(value, i);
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
		// Setting measuredLevel also overwrites newLevel, so call setParam2 after this if the two
		// should differ.
		newLevel = measuredLevel;
	}

	public final String getParam6(int i)
	{
		return FixedMath.formatFixedDigits(measuredLevel, i);
	}

	public final void setParam7(String s)
	{
		genderFactor = FixedMath.parseFixed(s);
	}

	public final String getEstimateLabel(int i, int k)
	{
		String estimates[] = this.formatEstimates(i);
		// k is 1-based; k = 0 or k past the array length throws.
		return estimates[k - 1];
	}

	public final String getDeviationLabel(int i, int k)
	{
		String deviations[] = this.formatDeviations(i);
		return deviations[k - 1];
	}

	public DosingModel()
	{
	}
}
