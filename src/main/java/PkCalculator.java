/**
 * All values are fixed-point longs from FixedMath. The compute methods read and overwrite these
 * fields in place, so the order of calls decides every result.
 */
public final class PkCalculator {
    public long baseA;
    public long baseB;
    public long volumeC;
    public long timeD;
    public long koRate;
    public long fRate;
    public long gFactor;
    public long hFactor;
    public long cpoInput;
    public long ctoInput;
    public long kScale;
    public long tinValue;
    public long halfLife;
    public long clearance;
    public long initialConc;
    public long concTarget;
    public long negKelRate;
    public long kelRate;
    public long volumeDist;
    public long koScaled;
    public long cdpValue;
    public long cdtValue;
    public long doseNeeded;
    public long dosingInterval;
    public long targetY;
    public long cnpValue;
    public long cnpSecond;
    public long relativeError;

    /**
     * Copies every field; a field added to the class must be added here too or copies keep a stale
     * value.
     */
    public final void copyFrom(PkCalculator other) {
        this.baseA = other.baseA;
        this.baseB = other.baseB;
        this.volumeC = other.volumeC;
        this.timeD = other.timeD;
        this.koRate = other.koRate;
        this.fRate = other.fRate;
        this.gFactor = other.gFactor;
        this.hFactor = other.hFactor;
        this.cpoInput = other.cpoInput;
        this.ctoInput = other.ctoInput;
        this.kScale = other.kScale;
        this.tinValue = other.tinValue;
        this.halfLife = other.halfLife;
        this.clearance = other.clearance;
        this.initialConc = other.initialConc;
        this.concTarget = other.concTarget;
        this.negKelRate = other.negKelRate;
        this.kelRate = other.kelRate;
        this.volumeDist = other.volumeDist;
        this.cdpValue = other.cdpValue;
        this.cdtValue = other.cdtValue;
        this.doseNeeded = other.doseNeeded;
        this.dosingInterval = other.dosingInterval;
        this.cnpValue = other.cnpValue;
        this.cnpSecond = other.cnpSecond;
        this.relativeError = other.relativeError;
        this.koScaled = other.koScaled;
        this.targetY = other.targetY;
        new StringBuffer().append("copy_tin: ").append(FixedMath.formatFixed(this.tinValue)).toString();
    }

    public final void setDose(String value) {
        this.koRate = FixedMath.parseFixed(value);
    }

    public final void setWeight(String value) {
        this.kScale = FixedMath.parseFixed(value);
    }

    public final void setTau(String value) {
        this.fRate = FixedMath.parseFixed(value);
    }

    public final void setTin(String value) {
        this.tinValue = FixedMath.parseFixed(value);
    }

    public final void setSampleTimes(String first, String second) {
        this.gFactor = FixedMath.parseFixed(first);
        this.hFactor = FixedMath.parseFixed(second);
    }

    public final void setMeasuredPeak(String value) {
        this.cpoInput = FixedMath.parseFixed(value);
    }

    public final void setMeasuredTrough(String value) {
        this.ctoInput = FixedMath.parseFixed(value);
    }

    public final void setDesiredPeak(String value) {
        this.cdpValue = FixedMath.parseFixed(value);
    }

    public final void setDesiredTrough(String value) {
        this.cdtValue = FixedMath.parseFixed(value);
    }

    public final void setTruePeak(String value) {
        this.cnpValue = FixedMath.parseFixed(value);
    }

    public final void setTrueTrough(String value) {
        this.cnpSecond = FixedMath.parseFixed(value);
    }

    public final void setDesiredTau(String value) {
        this.targetY = FixedMath.parseFixed(value);
    }

    public final void setDesiredTin(String value) {
        this.tinValue = FixedMath.parseFixed(value);
    }

    public final void calculate() {
        // trace strings are built but never output
        long ratioLog = FixedMath.ln(FixedMath.divide(this.cpoInput, this.ctoInput));
        // Slope between two levels: cpo 8 at time g and cto 4 six hours later give ln 2 / 6, about
        // 0.1155. Equal g and h make the divisor zero and divide throws; ln throws unless cpo /
        // cto is positive.
        this.kelRate = FixedMath.divide(ratioLog, FixedMath.subtract(this.hFactor, this.gFactor));
        new StringBuffer().append("kel:").append(FixedMath.formatFixed(this.kelRate)).toString();
        // Must follow kelRate, since every later exponent uses this negated copy.
        this.negKelRate = FixedMath.multiply(FixedMath.parseFixed("-1"), this.kelRate);
        new StringBuffer().append("nakel:").append(FixedMath.formatFixed(this.negKelRate)).toString();
        this.halfLife = FixedMath.divide(FixedMath.parseFixed("0.69314718"), this.kelRate);
        new StringBuffer().append("T12:").append(this.halfLife).toString();
        new StringBuffer().append("tin: ").append(FixedMath.formatFixed(this.tinValue)).toString();
        // Half-lives per tin; a half-life of 6 with tin 6 gives 1.
        long halfLives = FixedMath.divide(this.halfLife, this.tinValue);
        new StringBuffer().append("n:").append(FixedMath.formatFixed(halfLives)).toString();
        long ln2 = FixedMath.parseFixed("0.69314718");
        new StringBuffer().append("er1:").append(FixedMath.formatFixed(ln2)).toString();
        long exponent = FixedMath.divide(FixedMath.multiply(FixedMath.parseFixed("-1"), ln2), halfLives);
        new StringBuffer().append("n1:").append(FixedMath.formatFixed(exponent)).toString();
        long decayComplement = FixedMath.subtract(FixedMath.parseFixed("1"), FixedMath.exp(exponent));
        new StringBuffer().append("er2:").append(FixedMath.formatFixed(decayComplement)).toString();
        long errorRatio = FixedMath.divide(ln2, FixedMath.multiply(halfLives, decayComplement));
        new StringBuffer().append("er3:").append(FixedMath.formatFixed(errorRatio)).toString();
        // With one half-life per tin: 1 - e^-ln2 = 0.5, ln 2 / 0.5 is about 1.386, so the error is
        // about 38.6 percent.
        this.relativeError = FixedMath.multiply(FixedMath.parseFixed("100"),
                FixedMath.subtract(errorRatio, FixedMath.parseFixed("1")));
        new StringBuffer().append("Relative error:").append(FixedMath.formatFixed(this.relativeError)).toString();
        new StringBuffer().append("tin: ").append(FixedMath.formatFixed(this.tinValue)).toString();
        new StringBuffer().append("tin: ").append(FixedMath.formatFixed(this.tinValue)).toString();
        // Back-extrapolates cpo from time gFactor to time zero, since dividing by e^(-kel*g)
        // multiplies by e^(kel*g).
        this.initialConc = FixedMath.divide(this.cpoInput,
                FixedMath.exp(FixedMath.multiply(this.negKelRate, this.gFactor)));
        new StringBuffer().append("cpo:").append(FixedMath.formatFixed(this.initialConc)).toString();
        // Projects the level forward by fRate - tinValue.
        this.concTarget = FixedMath.multiply(this.initialConc, FixedMath.exp(
                FixedMath.multiply(this.negKelRate, FixedMath.subtract(this.fRate, this.tinValue))));
        new StringBuffer().append("cto:").append(FixedMath.formatFixed(this.concTarget)).toString();
        // A tinValue of zero throws here.
        this.koScaled = FixedMath.divide(this.koRate, this.tinValue);
        new StringBuffer().append("ko:").append(FixedMath.formatFixed(this.koScaled)).toString();
        long numerator = FixedMath.multiply(this.koScaled, FixedMath.subtract(FixedMath.parseFixed("1"),
                FixedMath.exp(FixedMath.multiply(this.negKelRate, this.tinValue))));
        new StringBuffer().append("div1:").append(FixedMath.formatFixed(numerator)).toString();
        long denominator = FixedMath.multiply(this.kelRate, FixedMath.subtract(this.initialConc,
                FixedMath.multiply(this.concTarget,
                        FixedMath.exp(FixedMath.multiply(this.negKelRate, this.tinValue)))));
        new StringBuffer().append("div2:").append(FixedMath.formatFixed(denominator)).toString();
        // The denominator is zero when initialConc equals concTarget * e^(-kel*tin), and divide
        // then throws.
        this.volumeDist = FixedMath.divide(numerator, denominator);
        new StringBuffer().append("vd:").append(FixedMath.formatFixed(this.volumeDist)).toString();
        new StringBuffer().append("tin: ").append(FixedMath.formatFixed(this.tinValue)).toString();
        this.clearance = FixedMath.multiply(this.kelRate, this.volumeDist);
        new StringBuffer().append("cl:").append(FixedMath.formatFixed(this.clearance)).toString();
    }

    /**
     * Reads kelRate, negKelRate and volumeDist, so calculate or loadModel must run
     * first.
     */
    public final void calcDose() {
        new StringBuffer().append("calDose.tin=").append(FixedMath.formatFixed(this.tinValue)).toString();
        new StringBuffer().append("calDose.cdp=").append(FixedMath.formatFixed(this.cdpValue)).toString();
        new StringBuffer().append("calDose.cdt=").append(FixedMath.formatFixed(this.cdtValue)).toString();
        long numerator = FixedMath.multiply(this.kelRate, FixedMath.multiply(this.volumeDist,
                FixedMath.subtract(this.cdpValue, FixedMath.multiply(this.cdtValue,
                        FixedMath.exp(FixedMath.multiply(this.negKelRate, this.tinValue))))));
        // A tinValue of zero makes this 1 - e^0 = 0 and divide throws.
        long denominator = FixedMath.subtract(FixedMath.parseFixed("1"),
                FixedMath.exp(FixedMath.multiply(this.negKelRate, this.tinValue)));
        this.doseNeeded = FixedMath.multiply(FixedMath.divide(numerator, denominator), this.tinValue);
        new StringBuffer().append("calDose.dn=").append(FixedMath.formatFixed(this.doseNeeded)).toString();
        // The new dose and interval are written back into koRate and fRate so a following
        // calcConc or calculate uses them.
        this.koRate = this.doseNeeded;
        long ratioLog = FixedMath.ln(FixedMath.divide(this.cdpValue, this.cdtValue));
        // Adds the time for the level to fall from cdp to cdt: a ratio of 4 with kel 0.1155 adds
        // ln 4 / 0.1155 = 12 to tin.
        this.dosingInterval = FixedMath.add(this.tinValue, FixedMath.divide(ratioLog, this.kelRate));
        new StringBuffer().append("calDose.taun=").append(FixedMath.formatFixed(this.dosingInterval)).toString();
        this.fRate = this.dosingInterval;
    }

    /**
     * Decays cpoInput in place; calls compound, so two 6-hour steps at a 6-hour half-life leave a
     * quarter.
     */
    public final void setElapsedTime(int hours) {
        long decay = FixedMath.exp(FixedMath.multiply(this.negKelRate,
                FixedMath.parseFixed(Integer.toString(hours))));
        new StringBuffer().append("calDownC.p1=").append(FixedMath.formatFixed(decay)).toString();
        this.cpoInput = FixedMath.multiply(this.cpoInput, decay);
        new StringBuffer().append("calDownC.cmax=").append(FixedMath.formatFixed(this.cpoInput)).toString();
    }

    /**
     * Each value passes through 4-digit text, so anything finer than 0.0001 is rounded away. Keep
     * the getter order: on AminoglycosideModel getParam18 reads the value getParam16 writes.
     */
    public final void loadModel(OptimizerBase source) {
        this.kelRate = FixedMath.parseFixed(source.getParam14(4));
        this.negKelRate = FixedMath.multiply(FixedMath.parseFixed("-1"), this.kelRate);
        this.volumeDist = FixedMath.parseFixed(source.getParam15(4));
        this.tinValue = FixedMath.parseFixed(source.getParam13(4));
        this.fRate = FixedMath.parseFixed(source.getParam5(4));
        this.koRate = FixedMath.parseFixed(source.getParam4(4));
        this.cpoInput = FixedMath.parseFixed(source.getParam16(4));
        this.ctoInput = FixedMath.parseFixed(source.getParam18(4));
        // Target and predicted levels start equal to the loaded levels, so formatting before any
        // compute echoes the inputs.
        this.cdpValue = this.cnpValue = this.cpoInput;
        this.cdtValue = this.cnpSecond = this.ctoInput;
        this.dosingInterval = this.targetY = this.fRate;
        this.doseNeeded = this.koRate;
    }

    /**
     * Predicts levels for dose koRate over tin repeated every targetY, using kelRate and
     * volumeDist from an earlier step.
     */
    public final void calcConc() {
        new StringBuffer().append("tin: ").append(FixedMath.formatFixed(this.tinValue)).toString();
        long infusionRate = FixedMath.divide(this.koRate, this.tinValue);
        new StringBuffer().append("ko: ").append(FixedMath.formatFixed(infusionRate)).toString();
        long numerator = FixedMath.multiply(infusionRate, FixedMath.subtract(FixedMath.parseFixed("1"),
                FixedMath.exp(FixedMath.multiply(this.negKelRate, this.tinValue))));
        new StringBuffer().append("cnp1: ").append(FixedMath.formatFixed(numerator)).toString();
        // A targetY of zero makes the last factor zero and divide throws.
        long denominator = FixedMath.multiply(this.kelRate, FixedMath.multiply(this.volumeDist,
                FixedMath.subtract(FixedMath.parseFixed("1"),
                        FixedMath.exp(FixedMath.multiply(this.negKelRate, this.targetY)))));
        new StringBuffer().append("cnp2: ").append(FixedMath.formatFixed(denominator)).toString();
        this.cnpValue = FixedMath.divide(numerator, denominator);
        new StringBuffer().append("cnp: ").append(FixedMath.formatFixed(this.cnpValue)).toString();
        // Predictions replace cpoInput, ctoInput and fRate, so a later calculate works from
        // predicted rather than measured levels.
        this.cpoInput = this.cnpValue;
        // Decays the level from the end of tin to the end of targetY.
        this.cnpSecond = FixedMath.multiply(this.cnpValue, FixedMath.exp(
                FixedMath.multiply(this.negKelRate, FixedMath.subtract(this.targetY, this.tinValue))));
        this.ctoInput = this.cnpSecond;
        this.fRate = this.targetY;
    }

    public final String getKel(int digits) {
        return FixedMath.formatFixedDigits(this.kelRate, digits);
    }

    public final String getHalfLife(int digits) {
        return FixedMath.formatFixedDigits(this.halfLife, digits);
    }

    public final String getTruePeak(int digits) {
        return FixedMath.formatFixedDigits(this.initialConc, digits);
    }

    public final String getTrueTrough(int digits) {
        return FixedMath.formatFixedDigits(this.concTarget, digits);
    }

    public final String getVd(int digits) {
        // kScale scales the output only; 1 leaves it unchanged and 0 throws.
        long scaled = FixedMath.divide(this.volumeDist, this.kScale);
        return FixedMath.formatFixedDigits(scaled, digits);
    }

    public final String getCl(int digits) {
        long scaled = FixedMath.divide(this.clearance, this.kScale);
        return FixedMath.formatFixedDigits(scaled, digits);
    }

    public final String getDesiredPeak(int digits) {
        return FixedMath.formatFixedDigits(this.cdpValue, digits);
    }

    public final String getDesiredTrough(int digits) {
        return FixedMath.formatFixedDigits(this.cdtValue, digits);
    }

    public final String getRelativeError(int digits) {
        return FixedMath.formatFixedDigits(this.relativeError, digits);
    }

    public final String getCalcDose(int digits) {
        return FixedMath.formatFixedDigits(this.doseNeeded, digits);
    }

    public final String getCalcTau(int digits) {
        return FixedMath.formatFixedDigits(this.dosingInterval, digits);
    }

    public final String getTin(int digits) {
        return FixedMath.formatFixedDigits(this.tinValue, digits);
    }

    public final String getDose(int digits) {
        return FixedMath.formatFixedDigits(this.koRate, digits);
    }

    public final String getDesiredTau(int digits) {
        return FixedMath.formatFixedDigits(this.targetY, digits);
    }

    public final String getDesiredTin(int digits) {
        return FixedMath.formatFixedDigits(this.tinValue, digits);
    }

    public final String getCalcPeak(int digits) {
        return FixedMath.formatFixedDigits(this.cnpValue, digits);
    }

    public final String getCalcTrough(int digits) {
        return FixedMath.formatFixedDigits(this.cnpSecond, digits);
    }

    public final String getMeasuredPeak(int digits) {
        return FixedMath.formatFixedDigits(this.cpoInput, digits);
    }

    public final String getMeasuredTrough(int digits) {
        return FixedMath.formatFixedDigits(this.ctoInput, digits);
    }

    public final String getDesiredDose(int digits) {
        return FixedMath.formatFixedDigits(this.koRate, digits);
    }

    public final String getTau(int digits) {
        return FixedMath.formatFixedDigits(this.fRate, digits);
    }

    public final String getWeight(int digits) {
        return FixedMath.formatFixedDigits(this.kScale, digits);
    }

    public final String getPeakTime(int digits) {
        return FixedMath.formatFixedDigits(this.gFactor, digits);
    }

    public final String getTroughTime(int digits) {
        return FixedMath.formatFixedDigits(this.hFactor, digits);
    }

    /**
     * Scales and rounds half away from zero: tin 1.25 with factor "2" gives 2.5, text "3.", index
     * 3.
     */
    public final int getTinValue(String factor) {
        long scaled = FixedMath.multiply(this.tinValue, FixedMath.parseFixed(factor));
        String rounded = FixedMath.formatFixedDigits(scaled, 0);
        return (int) FixedMath.toWhole(FixedMath.parseFixed(rounded));
    }

    public final int getTauValue(String factor) {
        long scaled = FixedMath.multiply(this.fRate, FixedMath.parseFixed(factor));
        String rounded = FixedMath.formatFixedDigits(scaled, 0);
        return (int) FixedMath.toWhole(FixedMath.parseFixed(rounded));
    }

    public final int getLevelPoint(String factor) {
        long scaled = FixedMath.multiply(this.cpoInput, FixedMath.parseFixed(factor));
        String rounded = FixedMath.formatFixedDigits(scaled, 0);
        return (int) FixedMath.toWhole(FixedMath.parseFixed(rounded));
    }

    public final int getPeakPointForDose(String factor) {
        long scaled = FixedMath.multiply(this.cnpValue, FixedMath.parseFixed(factor));
        String rounded = FixedMath.formatFixedDigits(scaled, 0);
        return (int) FixedMath.toWhole(FixedMath.parseFixed(rounded));
    }

    public final int getPeakPointForConc(String factor) {
        long scaled = FixedMath.multiply(this.cdpValue, FixedMath.parseFixed(factor));
        String rounded = FixedMath.formatFixedDigits(scaled, 0);
        return (int) FixedMath.toWhole(FixedMath.parseFixed(rounded));
    }
}
