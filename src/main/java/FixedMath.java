/**
 * Implements signed fixed-point arithmetic on long values with 24 fractional bits, so one is 2^24
 * and 1.5 is stored as 25165824. parseFixed and formatFixed convert to and from decimal strings
 * with up to 8 fractional digits, and roundToDigits and formatFixedDigits round for display.
 * multiply and divide split operands into whole and fractional parts and shift both operands right
 * when they grow large, trading low bits for range. exp, ln, sqrt and pow are built on multiply
 * and divide using a table, series and Newton steps. Every member is static, and no method writes
 * the static fields.
 */
public abstract class FixedMath {
    private static int fracBits = 24;
    private static long one = 16777216;
    private static long fracMask = 16777215;
    private static long zero = 0;
    /**
     * Parsing and formatting work in hundred-millionths. Fraction digits beyond 8 are cut off
     * rather than rounded, and formatFixed always shows 8 digits.
     */
    private static int decimalDigits = 8;
    private static long precision = 100000000;
    // pi in fixed point
    private static long pi = 52707178;
    // e^0 .. e^4 in fixed point
    private static long expCoefficients[] =
        {one,  45605201, 123967790, 336979391, 916004956};

    /**
     * Rounds half away from zero before cutting the fraction off: 2.5 gives 3, -2.3 gives -2.
     */
    public static long toWhole(long value) {
        return roundToDigits(value, 0) / one;
    }

    /**
     * There is no overflow check, so whole values of 2^39 or more lose their high bits.
     */
    public static long fromWhole(long value) {
        return value << fracBits;
    }

    /**
     * The sign is stripped, the magnitude built, and the result negated. For "-0.25", whole is 0
     * and fraction is "25000000", giving raw 4194304 and a result of -4194304. An empty string
     * throws from charAt.
     */
    public static long parseFixed(String text) {
        int start = 0;
        if (text.charAt(0) == '-') start = 1;
        String fraction = "-1";
        int dot = text.indexOf('.');
        if (dot >= 0) {
            fraction = text.substring(dot + 1, text.length());
            // Padding makes the fraction count hundred-millionths, so "5" becomes "50000000".
            while (fraction.length() < decimalDigits) {
                fraction = fraction + "0";
            }
            if (fraction.length() > decimalDigits) {
                fraction = fraction.substring(0, decimalDigits);
            }
        } else {
            dot = text.length();
        }
        long whole = 0;
        // The whole part is parsed only when digits precede the dot, so ".5" and "-.5" have a
        // whole part of 0.
        if (start != dot) whole = Long.parseLong(text.substring(start, dot));
        // without a fraction part the "-1" placeholder turns into zero
        long frac = Long.parseLong(fraction) + 1;

        // The +1 also lands on a parsed fraction, adding 1e-8, which is under 0.17 of a raw step.
        // For "2.5", 50000001 * 2^24 / 10^8 truncates to 8388608, so the result is 41943040.
        long result = (whole << fracBits) + (frac << fracBits) / precision;
        if (start == 1) result = -result;
        return result;
    }

    /**
     * 2.5 (raw 41943040) gives whole 2 and fraction 50000000, so the output is "2.50000000". The
     * fraction is truncated, not rounded.
     */
    public static String formatFixed(long value) {
        int negative;
        if (value < 0) {
            value = -value;
            negative = 1;
        }
        else
            negative = 0;
        long whole = value >> fracBits;
        long fraction = precision * (value & fracMask) >> fracBits;
        String digits = Long.toString(fraction);
        while (digits.length() < decimalDigits) digits = "0" + digits;
        return ((negative != 0) ? "-" : "") + Long.toString(whole) + "." + digits;
    }

    /**
     * Cutting 8 - digits characters keeps the dot when digits is 0: 2.5 rounds to 3.0 and comes
     * back as "3.".
     */
    public static String formatFixedDigits(long value, int digits) {
        if (digits > decimalDigits)
            digits = decimalDigits;
        String text = formatFixed(roundToDigits(value, digits));
        return text.substring(0, text.length() - decimalDigits + digits);
    }

    public static long max(long first, long second) {
        return (first < second) ? second : first;
    }

    /**
     * Adds half a unit of the last kept decimal, signed like value, and leaves truncation to the
     * caller. Because scale starts at 10, digits 0 adds 0.5 and digits 2 adds 0.005 (raw 83886,
     * since 5 * 2^24 / 1000 truncates).
     */
    public static long roundToDigits(long value, int digits) {
        long scale = 10;
        int step = 0;
        while (step < digits) {
            scale *= 10;
            step++;
        }
        long half = divide(fromWhole(5), fromWhole(scale));
        if (value < 0) half = -half;
        return value + half;
    }

    public static long multiply(long left, long right) {
        // An operand with no fractional bits is multiplied raw by the other operand's whole part,
        // exactly and with no overflow check.
        if ((left & fracMask) == 0)
            return (left >> fracBits) * right;
        if ((right & fracMask) == 0)
            return left * (right >> fracBits);
        // The sign is recorded and both operands made positive so the partial products below work
        // on magnitudes.
        boolean negative = ( ( (left < 0) && (right > 0) ) ||
            ( (left > 0) && (right < 0) ) );
        if (left < 0) left = -left;
        if (right < 0) right = -right;
        int bits = fracBits;
        long mask = fracMask;
        // Each pass halves both operands and drops one fractional bit until the larger is below
        // 2^(63 - bits). The final left shift restores the 24-bit scale.
        while ((max(left, right)) >= (1L << 63 - bits)) {
            left >>= 1;
            right >>= 1;
            mask >>= 1;
            bits--;
        }
        // Sums whole times whole, fraction times fraction and the two cross terms. For 1.5 * 2.5
        // that is 2 + 0.25 + 0.5 + 1 = 3.75.
        long product = ((((left >> bits) * (right >> bits)) << bits) +
            (((left & mask) * (right & mask)) >> bits) +
            ((left & ~mask) * (right & mask) >> bits) +
            ((left & mask) * (right & ~mask) >> bits)) << (fracBits - bits);
        // A negative magnitude means the sum wrapped, so it is reported as overflow.
        if (product < 0) throw(new ArithmeticException("Overflow"));
        return (negative) ? -product : product;
    }

    /**
     * A zero divisor passes the integral test and throws from long division. With an integral
     * divisor, the quotient truncates toward zero.
     */
    public static long divide(long dividend, long divisor) {
        boolean negative = ( ( (dividend < 0) && (divisor > 0) ) ||
            ( (dividend > 0) && (divisor < 0) ) );
        if (divisor == one) return dividend;
        if ((divisor & fracMask) == zero) return dividend / (divisor >> fracBits);
        if (dividend < 0) dividend = -dividend;
        if (divisor < 0) divisor = -divisor;
        int bits = fracBits;
        // Shrinking keeps dividend << bits within a long, and bits dropped here come back as
        // zeros. For example, 3.75 / 1.5 is (62914560 << 24) / 25165824 = 41943040, which is 2.5.
        while ((max(dividend, divisor)) >= (1L << 63 - bits)) {
            dividend >>= 1;
            divisor >>= 1;
            bits--;
        }
        long quotient = (dividend << bits) / divisor << (fracBits - bits);
        return (negative) ? -quotient : quotient;
    }

    public static long add(long first, long second) {
        return first + second;
    }

    public static long subtract(long first, long second) {
        return first - second;
    }

    public static long absolute(long value) {
        return (value < 0) ? -value : value;
    }

    /**
     * Uses Newton steps from (1 + value) / 2, each averaging the estimate with value divided by
     * it. For 4 the estimates run 2.5, 2.05, then about 2.0006.
     */
    public static long sqrt(long value, int iterations) {
        if ((value < 0)) throw(new ArithmeticException("Bad Input"));
        if (value == 0) return 0;
        long estimate = (one + value) >> 1;
        int step = 0;
        while (step < iterations) {
            estimate = (estimate + divide(value, estimate)) >> 1;
            step++;
        }
        if (estimate < 0)
            throw(new ArithmeticException("Overflow"));
        return estimate;
    }

    public static long sqrtDefault(long value) {
        return sqrt(value, 24);
    }

    /**
     * For e^2.5, the whole part takes table entry 2 and the series for 0.5 gives about 1.6487, for
     * a result near 12.18. A negative argument returns the reciprocal, about 0.0821 for -2.5.
     */
    public static long exp(long value) {
        if (value == 0) return one;
        boolean negative = (value < 0);
        long magnitude = absolute(value);
        int whole = (int) (magnitude >> fracBits);
        long result = one;
        int step = 0;
        // Whole parts of 4 or more use repeated e^4, so 9 becomes e^4 * e^4 * e^1.
        while (step < whole / 4) {
            result = multiply(result, expCoefficients[4]);
            step++;
        }
        if (whole % 4 > 0)
            result = multiply(result, expCoefficients[whole % 4]);
        long fraction = magnitude & fracMask;
        if (fraction > 0) {
            // Taylor series for the fractional part
            long term = one;
            long sum = 0;
            long factorial = 1;
            int index = 0;
            while (index < 16) {
                sum = sum + term / factorial;
                term = multiply(term, fraction);
                factorial = factorial * (index + 1);
                // Once factorial exceeds term, term / factorial adds zero and every later term is
                // smaller still. A non-positive term or factorial also stops the loop, and 16
                // terms are the cap.
                if ((factorial > term) || (term <= 0) || (factorial <= 0)) {
                    break;
                }
                index++;
            }
            result = multiply(result, sum);
        }
        if (negative) result = divide(one, result);
        return result;
    }

    /**
     * ln 8 halves three times to reach 1, leaves a zero series, and returns 3 * 11629080 =
     * 34887240, about 2.0794. Zero or negative input throws.
     */
    public static long ln(long value) {
        if (value <= 0)
            throw(new ArithmeticException("Bad Input"));
        long power = 0;
        int halvings = 0;
        while ((value >= (one << 1))) {
            value >>= 1;
            halvings++;
        }
        // each halving adds ln 2 (11629080 in fixed point)
        long base = ((long) halvings) * 11629080;
        long series = 0;
        // This branch is reached only when no halving happened; ln 0.5 becomes -ln 2 through the
        // reciprocal.
        if (value < one)
            return (-ln(divide(one, value)));
        value -= one;
        int index = 1;
        // Sums the alternating series for ln(1 + x) with x in [0, 1), using at most 19 terms and
        // stopping early when a power drops to zero. It converges slowest as value nears 2.
        while (index < 20) {
            if (power == 0) power = value;
            else power = multiply(power, value);
            if (power == 0) break;
            series += (((index % 2) == 0) ? -1 : 1) * power / index;
            index++;
        }
        return base + series;
    }

    /**
     * The whole part of exponent is applied by repeated multiplication and the fraction through
     * exp(fraction * ln base), so 2^2.5 is 4 * 1.4142, about 5.657. ln runs for every nonzero
     * base, so a negative base throws. A zero base gives zero, even with exponent 0, and zero with
     * a negative exponent throws in divide.
     */
    public static long pow(long base, long exponent) {
        boolean negative = (exponent < 0);
        long result = one;
        long magnitude = absolute(exponent);
        int count = (int) magnitude >> fracBits;
        while (count > 0) {
            result = multiply(result, base);
            count--;
        }
        if (result < 0) {
            throw(new ArithmeticException("Overflow"));
        }
        result = (base != zero) ? multiply(result, exp(multiply(ln(base), magnitude & fracMask))) : zero;
        return (negative) ? divide(one, result) : result;
    }
}
