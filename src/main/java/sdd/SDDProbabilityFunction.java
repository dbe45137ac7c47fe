/*
 * Computes a probability from per-variable priors. A positive literal takes its prior and a
 * negative one the complement; conjunctions multiply and disjunctions add.
 */
package sdd;

import java.util.Collection;
import java.util.Map;

public class SDDProbabilityFunction implements SDDFunction<Double> {

  private final Map<Variable, Double> _apriori;

  public SDDProbabilityFunction(final Map<Variable, Double> apriori) {
    this._apriori = apriori;
  }

  @Override
  public Double trueValue(final Collection<Variable> vars) {
    return 1D;
  }

  @Override
  public Double falseValue(final Collection<Variable> vars) {
    return 0D;
  }

  @Override
  public Double positiveLiteralValue(final Variable var) {
    return this._apriori.get(var);
  }

  @Override
  public Double negativeLiteralValue(final Variable var) {
    // With a prior of 0.3 this gives 0.7; a variable missing from the map makes the unboxing throw
    // NullPointerException.
    return 1 - this.positiveLiteralValue(var);
  }

  @Override
  public Double conjunctionValue(final Double primeX, final Double subX) {
    return primeX * subX;
  }

  @Override
  public Double disjunctionValue(final Collection<Double> xs) {
    // Adds the disjuncts' values, so 0.21 and 0.09 give 0.3; an empty collection gives 0.
    double result = 0D;
    for (final Double x : xs) {
      result += x;
    }
    return result;
  }

}
