/*
 * Logistic activation 1/(1+e^-x), always between 0 and 1; x=0 gives 0.5.
 */
package cc.calsavan.v15.neuralnet;

public class SigmoidFunction implements NetFunction
{
	private static final long serialVersionUID = -7019250332354066408L;

	@Override
	public double functionG(double x) { return ( 1.0d / (1.0d + java.lang.Math.exp(-x)) ); }

	/**
	 * The slope is z(1−z) from the sigmoid value z, e.g. 0.25 at x=0.
	 */
	@Override
	public double functionGprime(double x) { double z = functionG(x); return z * (1.0d - z); }

}
