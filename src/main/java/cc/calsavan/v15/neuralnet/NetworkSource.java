package cc.calsavan.v15.neuralnet;

import java.io.Serializable;

interface NetworkSource extends Serializable 
{

	/**
	 * Neurons recompute only when the serial differs from their cached one.
	 */
	double getValue(long StateSerial);
	// No SetValue function, since that function is not necessary for all sources which are present in a neuron's gateway		

	void doAccumulatedBackProp(double alpha);
	void addToBackProp(double outputError);
}
