/**
 * Runs a Gauss–Newton fit of a subclass's model. The estimates in pcValues are pulled toward
 * targetValue by the objective error and held near the start values piValues by penalties weighted
 * with the variances in pvValues. initialize must run first, because it sizes every array and
 * computes the starting loss. optimize then calls eliminate repeatedly: each call rebuilds the
 * Jacobian and normal equations with buildSystem, solves them and moves the estimates, and a step
 * that raises the loss is halved. Afterwards optimize inverts the normal matrix in place and
 * derives deviations from its diagonal. Slot 0 of the vectors and row or column 0 of the matrices
 * are not parameters.
 */
public abstract class OptimizerBase {
    /**
     * Fixed after initialize; the penalty measures how far each estimate has moved from these.
     */
    public long[]  piValues;
    public long[]  pvValues;
    /**
     * Current estimates, read by computeObjective; buildSystem briefly perturbs each one.
     */
    public long[]  pcValues;
    /**
     * Has dimension+1 rows. Column 0 holds the residuals, row 1 the objective slopes, and rows 2
     * and up the penalty rows, one per parameter.
     */
    public long[][] jacobian;
    /**
     * Column 0 holds a copy of the estimates that a step starts from, columns 1 to dimension-1
     * hold the normal matrix, and column dimension holds the right side, which is later replaced
     * by the solved step.
     */
    public long[][] system;
    /**
     * Used as per-row weights in the normal equations; index 0 is unused.
     */
    public long[]  rightHandSide;
    public long[]  deviations;
    public long targetValue;
    /**
     * Loss at the last accepted point, used by optimize as the comparison baseline.
     */
    public long residual;
    /**
     * Counts eliminate calls since initialize; optimize stops iterating when it reaches 30.
     */
    public int loopCount;
    public int dimension;
    /**
     * Step halvings in the current iteration, capped at 30.
     */
    public int dampCount;

    // Sets up the parameter vectors from the start values and their variances;
    // index 0 of every vector is reserved for the objective itself
    public final void initialize(String[] startValues, String[] variances,
                                 long baseValue, long target) {
        // Two start values give dimension 3: system is 3×4, jacobian 4×3, and deviations has
        // length 2. variances must have at least as many entries as startValues.
        dimension = startValues.length + 1;
        loopCount = 0;
        targetValue = target;
        system = new long[dimension][dimension + 1];
        rightHandSide = new long[dimension + 1];
        jacobian = new long[dimension + 1][dimension];
        pcValues = new long[dimension];
        piValues = new long[dimension];
        deviations = new long[dimension - 1];
        pvValues = new long[dimension];
        piValues[0] = FixedMath.parseFixed("0");
        pcValues[0] = FixedMath.parseFixed("0");
        for (int i = 1; i < pcValues.length; i++) {
            piValues[i] = FixedMath.parseFixed(startValues[i - 1]);
            // Estimates start equal to the start values, so every penalty term is zero and the
            // first loss is just the objective error term.
            pcValues[i] = piValues[i];
        }
        pvValues[0] = 0L;
        for (int i = 1; i < pvValues.length; i++) {
            pvValues[i] = FixedMath.parseFixed(variances[i - 1]);
        }
        residual = computeLoss();
    }

    public abstract void setUpModel();

    /**
     * Must compute from the current pcValues on every call, since buildSystem changes one entry
     * between calls to take slopes.
     */
    public abstract long computeObjective();

    public void refreshStep() {
    }

    public void finishStep() {
    }

    /**
     * Default accessors return "" or do nothing; subclasses override the ones their model uses.
     */
    public String getParam1(int precision) {
        return "";
    }

    public String getParam2(int precision) {
        return "";
    }

    public void setParam1(String value) {
    }

    public void setParam2(String value) {
    }

    public String getParam3(int precision) {
        return "";
    }

    public void setParam3(String value) {
    }

    public String getParam4(int precision) {
        return "";
    }

    public void setParam4(String value) {
    }

    public String getParam5(int precision) {
        return "";
    }

    public void setParam5(String value) {
    }

    public String getParam6(int precision) {
        return "";
    }

    public void setParam6(String value) {
    }

    public String getParam7(int precision) {
        return "";
    }

    public void setParam7(String value) {
    }

    public String getParam8(int precision) {
        return "";
    }

    public void setParam8(String value) {
    }

    public String getParam9(int precision) {
        return "";
    }

    public void setParam9(String value) {
    }

    public String getParam10(int precision) {
        return "";
    }

    public void setParam10(String value) {
    }

    public String getParam11(int precision) {
        return "";
    }

    public void setParam11(String value) {
    }

    public String getParam12(int precision) {
        return "";
    }

    public void setParam12(String value) {
    }

    public String getParam13(int precision) {
        return "";
    }
 
    public String getParam14(int precision) {
        return "";
    }

    public String getParam15(int precision) {
        return "";
    }

    public String getParam16(int precision) {
        return "";
    }

    public String getParam17(int precision) {
        return "";
    }

    public String getParam18(int precision) {
        return "";
    }

    public String getEstimateLabel(int precision, int index) {
        return "";
    }

    // Half the squared objective error plus the variance-weighted parameter shifts
    private long computeLoss() {
        long objectiveValue = computeObjective();
        long error = FixedMath.subtract(targetValue, objectiveValue);
        // Example: target 10 and objective 8 give error 2, so this term is 0.5·4 = 2. One
        // parameter offset 0.3 with variance 0.09 adds 0.5·(0.09/0.09) = 0.5, for a loss of 2.5.
        long lossValue = FixedMath.multiply(FixedMath.parseFixed("0.5"),
                                       FixedMath.multiply(error, error));
        long sum = 0L;
        for (int i = 0; i < piValues.length; i++) {
            long offset = FixedMath.subtract(piValues[i], pcValues[i]);
            // Slot 0 always has offset zero because its start and current values are both zero, so
            // this branch avoids dividing by pvValues[0], which is 0.
            if (offset == FixedMath.parseFixed("0")) {
                sum = FixedMath.add(sum, FixedMath.parseFixed("0"));
            } else {
                sum = FixedMath.add(sum,
                                    FixedMath.divide(FixedMath.multiply(offset, offset),
                                                  pvValues[i]));
            }
        }
        long result
            = FixedMath.add(lossValue, FixedMath.multiply(FixedMath.parseFixed("0.5"), sum));
        return result;
    }

    // Fills the Jacobian (central differences for the objective) and
    // accumulates the weighted normal equations into the system matrix
    private void buildSystem() {
        jacobian[1][0] = FixedMath.subtract(targetValue, computeObjective());
        for (int i = 1; i < piValues.length; i++) {
            jacobian[i + 1][0] = FixedMath.subtract(piValues[i], pcValues[i]);
        }
        // Central difference with h = 0.001: adding 0.001 and then -0.002 evaluates at c+h and
        // then c-h. For f = c² at c = 3 this gives (9.006001 - 8.994001)/0.002 = 6. The original
        // value is restored afterwards.
        for (int i = 1; i < piValues.length; i++) {
            long originalValue = pcValues[i];
            pcValues[i]
                = FixedMath.add(pcValues[i], FixedMath.parseFixed("0.001"));
            long upperObjective = computeObjective();
            pcValues[i]
                = FixedMath.add(pcValues[i], FixedMath.parseFixed("-0.002"));
            long lowerObjective = computeObjective();
            jacobian[1][i]
                = FixedMath.divide(FixedMath.subtract(upperObjective, lowerObjective),
                                FixedMath.parseFixed("0.002"));
            pcValues[i] = originalValue;
        }
        // Each penalty row has slope 1 with respect to its own parameter; since jacobian.length-1
        // equals dimension, i covers parameters 1 to dimension-1.
        for (int i = 1; i < jacobian.length - 1; i++) {
            jacobian[i + 1][i] = FixedMath.parseFixed("1");
        }
        // The weights repeat the halves in computeLoss: 0.5 for the objective row and 0.5/variance
        // for each penalty row.
        rightHandSide[1] = FixedMath.parseFixed("0.5");
        for (int i = 1; i < pvValues.length; i++) {
            rightHandSide[i + 1]
                = FixedMath.divide(FixedMath.parseFixed("0.5"), pvValues[i]);
        }
        // Saving the base estimates here lets optimize rescale the step and add it back to the
        // same starting point.
        for (int i = 1; i < system.length; i++) {
            system[i][0] = pcValues[i];
        }
        // Adds J[k][i]·J[k][j]·w[k] onto whatever is already in system. This is why optimize
        // zeroes system before each rebuild; the first call relies on the zeroed array from
        // initialize.
        for (int i = 1; i < system.length; i++) {
            for (int j = 1; j < system.length; j++) {
                for (int k = 1; k < system.length + 1; k++)
                    system[i][j]
                        = FixedMath.add(system[i][j],
                                        FixedMath.multiply(FixedMath
                                                          .multiply(jacobian[k][j],
                                                               jacobian[k][i]),
                                                      rightHandSide[k]));
            }
        }
        // The last column becomes the weighted product of the Jacobian transpose and the residual
        // column, the right side of the step equations.
        for (int i = 1; i < system.length; i++) {
            for (int j = 1; j < system.length + 1; j++) {
                system[i][dimension]
                    = FixedMath.add(system[i][dimension],
                                    FixedMath
                                        .multiply(FixedMath
                                                 .multiply(jacobian[j][i],
                                                      jacobian[j][0]),
                                             rightHandSide[j]));
            }
        }
    }

    // Solves the normal equations by symmetric elimination and back
    // substitution, then moves the parameters by the found step
    private void eliminate() {
        long[][] reduced = new long[dimension][dimension + 1];
        long sum
            = FixedMath.parseFixed("0");
        loopCount++;
        buildSystem();
        // With a single parameter the step is simply right side over diagonal; every loop below
        // then runs zero times or copies this value unchanged.
        if (dimension - 1 == 1) {
            system[1][2] = FixedMath.divide(system[1][2], system[1][1]);
        }
        for (int i = 1; i < system.length; i++) {
            reduced[1][i] = system[1][i];
        }
        // Forward elimination on the upper triangle, using symmetry to take column entries from
        // earlier reduced rows. For a = [[4,2],[2,3]], reduced[2][2] = 3 - 2·2/4 = 2.
        for (int i = 2; i < reduced.length; i++) {
            for (int j = i; j < reduced.length; j++) {
                sum = FixedMath.parseFixed("0");
                for (int k = 1; k < i; k++)
                    sum
                        = FixedMath.add(sum,
                                        FixedMath
                                            .divide(FixedMath.multiply(reduced[k][i],
                                                               reduced[k][j]),
                                                 reduced[k][k]));
                reduced[i][j]
                    = FixedMath.subtract(system[i][j], sum);
            }
        }
        reduced[1][dimension] = system[1][dimension];
        // Applies the same reduction to the right side: for b = [8,7], reduced[2][last] = 7 -
        // 2·8/4 = 3.
        for (int i = 2; i < reduced.length; i++) {
            long rowSum = FixedMath.parseFixed("0");
            for (int k = 1; k < i; k++)
                rowSum
                    = FixedMath.add(rowSum,
                                    FixedMath
                                        .divide(FixedMath.multiply(reduced[k][i],
                                                           reduced[k][dimension]),
                                             reduced[k][k]));
            reduced[i][dimension]
                = FixedMath.subtract(system[i][dimension], rowSum);
        }
        if (dimension - 1 != 1) {
            // Continuing the example, the last unknown is 3/2 = 1.5.
            system[dimension - 1][dimension]
                = FixedMath.divide(reduced[dimension - 1][dimension],
                                reduced[dimension - 1][dimension - 1]);
        }
        // Back substitution. In the example, row 1 gives (8 - 2·1.5)/4 = 1.25, and indeed 4·1.25 +
        // 2·1.5 = 8 and 2·1.25 + 3·1.5 = 7.
        for (int i = reduced.length - 2; i > 0; i--) {
            long rowSum = FixedMath.parseFixed("0");
            for (int k = i + 1; k < reduced.length; k++)
                rowSum
                    = FixedMath.add(rowSum,
                                    FixedMath.multiply(reduced[i][k],
                                                  system[k][dimension]));
            system[i][dimension]
                = FixedMath.divide(FixedMath.subtract(reduced[i][dimension], rowSum),
                                reduced[i][i]);
        }
        for (int i = 1; i < system.length; i++) {
            // The solved step replaces the right side in the last column, and the new estimates
            // are the saved base plus that step.
            pcValues[i] = FixedMath.add(system[i][0], system[i][dimension]);
        }
    }

    // Damped iteration until the loss settles, then inverts the normal
    // matrix to get the parameter deviations
    public final void optimize() {
        long determinant = FixedMath.parseFixed("1");
        int[] index = new int[dimension];
        int pivotColumn = 0;
        eliminate();
        long newResidual = computeLoss();
        // Stops once the loss changes by no more than 0.0001 of the last loss; a loss of 2.5 needs
        // a change of at most 0.00025.
        while (FixedMath.absolute(FixedMath.subtract(residual, newResidual))
               > FixedMath.multiply(FixedMath.parseFixed("0.0001"), residual)) {
            dampCount = 0;
            // If the loss rose, the step is halved and re-added to the saved base in column 0, up
            // to 30 times.
            while (newResidual > residual) {
                dampCount++;
                for (int i = 1; i < system.length; i++) {
                    system[i][dimension]
                        = FixedMath.multiply(FixedMath.parseFixed("0.5"),
                                        system[i][dimension]);
                }
                for (int i = 1; i < pcValues.length; i++) {
                    pcValues[i]
                        = FixedMath.add(system[i][0], system[i][dimension]);
                }
                newResidual = computeLoss();
                if (dampCount == 30) {
                    break;
                }
            }
            // buildSystem accumulates into system, so it has to be cleared before the next
            // eliminate.
            for (int i = 0; i < system.length; i++) {
                for (int j = 0; j < system[0].length; j++) {
                    system[i][j] = FixedMath.parseFixed("0");
                }
            }
            // Becomes the new baseline whether or not the halving brought the loss below the old
            // one.
            residual = newResidual;
            eliminate();
            newResidual = computeLoss();
            if (loopCount == 30) {
                break;
            }
        }
        residual = newResidual;
        for (int i = 0; i < system.length; i++) {
            for (int j = 0; j < system[0].length; j++) {
                system[i][j] = FixedMath.parseFixed("0");
            }
        }
        // Rebuilds the normal matrix at the final estimates for the inversion that follows.
        buildSystem();
        for (int i = 1; i < index.length; i++) {
            index[i] = i;
        }
        // In-place Gauss–Jordan inversion with column pivoting: each row takes its
        // largest-magnitude entry from column i onward, and index tracks the column swaps.
        for (int i = 1; i < system.length; i++) {
            long pivot = FixedMath.parseFixed("0");
            for (int j = i; j < system.length; j++) {
                if (FixedMath.absolute(pivot)
                    < FixedMath.absolute(system[i][j])) {
                    pivotColumn = j;
                    pivot = system[i][j];
                }
            }
            if (pivot == FixedMath.parseFixed("0")) {
                determinant = FixedMath.parseFixed("0");
            }
            if (pivotColumn != i) {
                int swapped = index[i];
                index[i] = index[pivotColumn];
                index[pivotColumn] = swapped;
                for (int row = 1; row < system.length; row++) {
                    long saved
                        = system[row][i];
                    system[row][i] = system[row][pivotColumn];
                    system[row][pivotColumn] = saved;
                }
            }
            // Setting the diagonal to 1 before dividing the row by the pivot leaves 1/pivot there,
            // so the inverse builds up in the same storage.
            system[i][i] = FixedMath.parseFixed("1");
            determinant = FixedMath.multiply(determinant, pivot);
            for (int j = 1; j < system.length + 1; j++) {
                system[i][j]
                    = FixedMath.divide(system[i][j], pivot);
            }
            for (int row = 1; row < system.length; row++) {
                if (row != i) {
                    // The factor is saved before its slot is zeroed, so after the subtraction that
                    // slot holds -factor/pivot, which is the inverse entry.
                    long factor
                        = system[row][i];
                    system[row][i] = FixedMath.parseFixed("0");
                    for (int j = 1; j < system.length; j++) {
                        system[row][j]
                            = FixedMath
                                  .subtract(system[row][j],
                                       FixedMath.multiply(factor,
                                                     system[i][j]));
                    }
                }
            }
        }
        // Swaps rows back by index so the inverse lines up with the original parameter order.
        for (int i = 1; i < index.length - 1; i++) {
            int target;
            if ((target = index[i]) != i) {
                int swapped = index[target];
                index[target] = index[i];
                index[i] = swapped;
                for (int j = 1; j < system.length + 1; j++) {
                    long saved
                        = system[target][j];
                    system[target][j] = system[i][j];
                    system[i][j] = saved;
                }
            }
        }
        for (int i = 1; i < pcValues.length; i++) {
            // Each deviation is the square root of the inverse diagonal times the final loss; for
            // example, diagonal 0.04 and loss 2.5 give sqrt(0.1) ≈ 0.316.
            deviations[i - 1]
                = (FixedMath.sqrtDefault(FixedMath
                                      .multiply(system[i][i],
                                           residual)));
        }
    }

    public final String getResidualText(int precision) {
        return FixedMath.formatFixedDigits(residual, precision);
    }

    public final String getObjectiveText(int precision) {
        // Recomputes the objective from the current estimates rather than using a cached value.
        return FixedMath.formatFixedDigits(computeObjective(), precision);
    }

    public String[] formatDeviations(int precision) {
        String[] labels = new String[deviations.length];
        for (int i = 0; i < deviations.length; i++) {
            labels[i] = FixedMath.formatFixedDigits(deviations[i], precision);
        }
        return labels;
    }

    public String[] formatEstimates(int precision) {
        String[] labels = new String[deviations.length];
        for (int i = 0; i < deviations.length; i++) {
            // Shifted by one to skip slot 0, so label i shows parameter i+1; the count comes from
            // deviations.
            labels[i] = FixedMath.formatFixedDigits(pcValues[i + 1], precision);
        }
        return labels;
    }

    public String getDeviationLabel(int precision, int index) {
        return "";
    }
}
