package cc.calsavan.v15.neuralnet;

/**
 * Externally set source. It ignores serials and backprop error.
 */
public class Input implements NetworkSource {
	
	private static final long serialVersionUID = 4357568445637235330l;
	private double Value;
	
	public Input() { }
	
	/**
	 * Nothing is cached here, so the serial is irrelevant.
	 */
	@Override
	public double getValue(long state_serial) { return Value; }
	
	public void setValue(double v) { Value = v; }
	
	@Override
	public void addToBackProp(double output_error) {
		// Since this value is exogenous to the network, we dont need to do anything here
	}
	
	// Doesn't really do anything
	public void doAccumulatedBackProp(double alpha) {  }
	
	
}
