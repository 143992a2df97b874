/*
 * Cubic activation for neurons: functionG returns x cubed and functionGprime its derivative, three
 * x squared.
 */
package cc.calsavan.v15.neuralnet;

public class CubeFunction implements NetFunction {

	private static final long serialVersionUID = 2305359145194781115L;

	@Override
	public double functionG(double x) { return (x*x*x); }

	@Override
	public double functionGprime(double x) { return (3.0*(x*x)); }

}
