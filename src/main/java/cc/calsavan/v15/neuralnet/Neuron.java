/*
 * A neuron outputs g of a weighted sum of its sources, caching both per state serial, and learns
 * from error summed into an accumulator. setSources must run before getValue; errors go in through
 * addToBackProp, then doAccumulatedBackProp updates weights and forwards blame to the sources.
 */
package cc.calsavan.v15.neuralnet;

import java.util.Random;

public class Neuron implements NetworkSource {

	private static final long serialVersionUID = 1535769647774627461l;
	private NetFunction FunctG;
	private long StateSerial_Value;
	private long StateSerial_Sum;
	private double Value;

	private Random R;

	private double BackAccumulator;
	private double Sum;
	private double[] InputWeights;
	private NetworkSource[] Inputs;

	private int NumInputs;

	public Neuron(NetFunction g, Random r)
	{
		// A serial of -1 marks both caches stale, since Brain's serial starts at 1 and only grows.
		StateSerial_Value = -1;
		StateSerial_Sum = -1;
		FunctG = g;
		BackAccumulator = 0.0d;
		Sum = 0.0d;
		R = r;
		NumInputs = 0;
	}

	public double getValue(long state_serial)
	{
		// The value is recomputed only when the serial changes, so several reads within one state
		// reuse one pass.
		if(state_serial != StateSerial_Value)
		{ 
			double s = getSum(state_serial); 
			Value = FunctG.functionG( s );  
			StateSerial_Value = state_serial;
		}
		return Value;
	}

	public double getSum(long state_serial)
	{
		if(state_serial != StateSerial_Sum) {
			Sum = 0.0d;
			for(int i=0; i<NumInputs; i++)
			{
				Sum +=  Inputs[i].getValue(state_serial) * InputWeights[i];
			}
			StateSerial_Sum = state_serial;
		}
		return Sum;
	}


	public void setSources(NetworkSource[] srcs) {
		int sz = srcs.length;
		InputWeights = new double[sz];
		Inputs = srcs;
		int idx=0;
		for(NetworkSource s : srcs) {
			// Each weight starts uniform in [-1, 1).
			InputWeights[idx]=(R.nextDouble()*2.0d) - 1.0d;
			idx++;
		}
		NumInputs = sz;
	}

	// Adds to BackAccumulator, which will later be used on doAccumulatedBackProp
	public void addToBackProp(double output_error) { BackAccumulator += output_error; }

	public void doAccumulatedBackProp(double alpha) {

		// A neuron with no accumulated error skips the weight update and passes no blame.
		if(BackAccumulator == 0.0d) return;
		// Passing the cached serial returns the sum from the last forward pass, so the slope is
		// taken where the output was computed.
		double delta = BackAccumulator * FunctG.functionGprime(getSum(StateSerial_Sum));

		// Update my inputs weights first
		for(int i=0; i<NumInputs; i++)
		{
			NetworkSource src = Inputs[i];
			double w = InputWeights[i];
			// A source reading 0 keeps its weight, because the step alpha*delta*value would be
			// zero.
			if(src.getValue(StateSerial_Value) != 0)
			{
				w += alpha * delta * src.getValue(StateSerial_Value);
				// Limit weights
				if(w>5.0d) w=5.0d;
				// Weights are clamped to [-5, 5]; a result of 5.3 becomes 5.0.
				if(w<-5.0d) w=-5.0d;
				InputWeights[i] = w;
			}         
		}

		// Then pass the blame back to the previous layer's back accumulations (backpropogating)
		for(int i=0; i<NumInputs; i++)
		{
			NetworkSource src = Inputs[i];
			// Blame uses the weights just updated above.
			double blame = delta * InputWeights[i];
			src.addToBackProp(blame);
		}

		// Clear the accumulated error
		BackAccumulator = 0.0d;
	}

	public String toString() {
    	return new StringBuilder("Neuron{").append(NumInputs).append("}").toString();
	}
}
