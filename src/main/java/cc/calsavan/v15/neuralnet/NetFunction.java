/*
 * Activation pair: functionG gives a neuron's output, functionGprime its slope for
 * backpropagation.
 */
package cc.calsavan.v15.neuralnet;

import java.io.Serializable;

public interface NetFunction extends Serializable
{
	double functionG(double x);
	double functionGprime(double x);
}
