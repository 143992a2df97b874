/*
 * Linear activation 2x−1, so an input of 0.5 yields 0; the derivative functionGprime is the
 * constant 2.
 */
package cc.calsavan.v15.neuralnet;

public class LinearFunction implements NetFunction {

	private static final long serialVersionUID = 2524578767279042633L;

	@Override
	public double functionG(double x) { return ((2.0*x)-1.0); }

	@Override
	public double functionGprime(double x) { return 2; }

}
