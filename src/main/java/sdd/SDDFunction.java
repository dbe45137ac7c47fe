/*
 * Folds an SDD into a value of type X, with one callback per node kind that combines the
 * children's results.
 */
package sdd;

import java.util.Collection;

public interface SDDFunction<X> {

  public X trueValue(Collection<Variable> vars);

  public X falseValue(Collection<Variable> vars);

  public X positiveLiteralValue(Variable var);

  public X negativeLiteralValue(Variable var);

  public X conjunctionValue(X primeX, X subX);

  public X disjunctionValue(Collection<X> xs);

}
