package cc.calsavan.v15.neuralnet;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A Brain contains all neurons and inputs. To access the brain (such as to forward fit it, or inject/read stimulus or concept sites), use this class.
 */
public class Brain implements Serializable {

    private static final long serialVersionUID = 3460737085322424862l;
    /**
     * Neurons cache their values by this serial. Every change to inputs or weights must increment
     * it, or getOutput returns stale cached values.
     */
    private long StateSerial;
    private Random R;
    private HashMap<NetElementID, Neuron> AllNeurons; // This needs to contain both hidden layer neurons and named output neurons
    // Keep track of certain neurons in particular by matching NetnodeID to their objects
    private HashMap<NetElementID, Input> InputLayer;  // Input layers must have a name (so that it can be identified by a child user)
    private TreeSet<NetElementID> OutputLayer;         // Output layers must also have a name
    private HashMap<Integer,TreeSet<NetElementID>> HiddenLayers;

    /**
     * Prepended as the first source of every neuron. Its value is fixed at 0.5, so it acts as a
     * bias.
     */
    private Input BiasInput;

    private LinkedList<Integer> LayerSizes;
    private LinkedList<NetElementID> NeuronOrder; // For backpropagation

    private NetFunction FunctG;
    private String InputMappingStyle;


    /**
     * Brain Constructor
     * @param functg : Neuron function to use
     * @param layerSizes : List of the sizes of all hidden layers (for more output neurons, simply use Brain.addOutput() )
     */
    public Brain(NetFunction functg, LinkedList<Integer> layerSizes) { this(functg, layerSizes, "Full"); }

    /**
     * Brain Constructor
     * @param functg : Neuron function to use
     * @param layerSizes : List of the sizes of all hidden layers (for more output neurons, simply use Brain.addOutput() )
     * @param inputMappingStyle : "Full" or "EvenSplit"
     */
    public Brain(NetFunction functg, LinkedList<Integer> layerSizes, String inputMappingStyle) {
        StateSerial = 1l;
        R = new Random();
        InputMappingStyle = inputMappingStyle; // Decide if each neuron has access to all inputs, or a subset of them only

        InputLayer=new HashMap<NetElementID, Input>();
        OutputLayer=new TreeSet<NetElementID>();
        FunctG = functg;

        BiasInput=new Input();
        BiasInput.setValue(0.5d);

        setHiddenLayers(layerSizes);

    }

    public void setHiddenLayers(LinkedList<Integer> layerSizes) {
        // Passing the same sizes again changes nothing. Otherwise every neuron, including the
        // outputs, is rebuilt with fresh random weights and training is lost. layerSizes must be
        // non-null and hold at least one size, and every size must be at least 1, or layer lookups
        // return null.
        if((LayerSizes != null)&&(layerSizes.equals(LayerSizes))) return;
        // Cleared so that backPropogateAll rebuilds its order from the new layers.
        NeuronOrder = null;

        // Save layer sizes
        LayerSizes = new LinkedList<Integer>();
        LayerSizes.addAll(layerSizes);

        // Map containing all hidden layers of the network
        AllNeurons = new HashMap<NetElementID, Neuron>(16,0.5f);        
        HiddenLayers = new HashMap<Integer,TreeSet<NetElementID>>(16,0.5f);

        // Create layers before connecting them
        int Layer = 0;
        for(Integer I : LayerSizes) {
            for(int i=0; i<I; i++) {
                // Hidden neurons are keyed "hidden_<layer>_<index>" in AllNeurons, so an output
                // given such a name would replace a hidden neuron.
                NetElementID id = new NetElementID("hidden_"+Layer+"_"+i);

                // Create neuron, add to lists of neurons and special neurons
                Neuron ne = new Neuron(FunctG, R);

                AllNeurons.put(id, ne);
                if(HiddenLayers.get(Layer)==null) HiddenLayers.put(Layer, new TreeSet<NetElementID>());
                HiddenLayers.get(Layer).add(id);
            }
            Layer++;
        }

        // Number of layers is Layer (increment before end of for loop will actually have the number of layers in it)

        // Connect layers The input source list is the output sources from the previous layer
        for(int l=1; l<Layer; l++) {
            // Layer l gets the bias plus every neuron of layer l-1. Layer 0 is wired to the inputs
            // by resetAllInputs.
            NetworkSource[] input_array;
            // Get input sources from layer
            TreeSet<NetElementID> last = HiddenLayers.get(l-1);
            LinkedList<NetworkSource> inputs = new LinkedList<NetworkSource>();
            inputs.add(BiasInput);
            for(NetElementID id_b : last) { inputs.add(AllNeurons.get(id_b)); }
            // All neurons of a layer share this one array, and setSources keeps the reference
            // without copying it.
            input_array = getArray(inputs);
            // Set this layer's sources
            for(NetElementID id_a : HiddenLayers.get(l)) AllNeurons.get(id_a).setSources( input_array ); // Set input array	
        }

        // Reset inputs to first layer and outputs to last layer
        resetAllInputs();
        // Output names are kept, but their neurons are recreated with random weights because the
        // last hidden layer was replaced.
        resetAllOutputs();
    }

    private NetworkSource[] getArray(Collection<NetworkSource> in) {
        NetworkSource[] arr = new NetworkSource[in.size()];
        int idx=0;
        for(NetworkSource s : in) {
            arr[idx]=s;
            idx++;
        }
        return arr;
    }
    
    /**
     * Called from setHiddenLayers, so an unknown mapping style throws an Error during
     * construction.
     */
    private void resetAllInputs() {
        NetworkSource [] input_array;
        if(InputMappingStyle.equals("Full")) {
            // Full input style: All inputs to all neurons in layer
            LinkedList<NetworkSource> inputs = new LinkedList<NetworkSource>();
            inputs.add(BiasInput);
            for(Input in : InputLayer.values()) inputs.add(in);
            input_array = getArray(inputs);
            for(NetElementID id_a : HiddenLayers.get(0)) {
                AllNeurons.get(id_a).setSources(input_array);
            }
        }
        else if(InputMappingStyle.equals("EvenSplit")) {
            // Keys sort by ID string, so the hidden neurons are visited as hidden_0_0, hidden_0_1,
            // hidden_0_10, and only then hidden_0_2.
            TreeMap<NetElementID, LinkedList<NetworkSource>> InputMap = new TreeMap<NetElementID, LinkedList<NetworkSource>>();
            for(NetElementID id_a : HiddenLayers.get(0)) {
                LinkedList<NetworkSource> ll = new LinkedList<NetworkSource>();
                ll.add(BiasInput);
                InputMap.put(id_a, ll);
            }
            TreeMap<NetElementID,Input> SourcesToDistribute = new TreeMap<NetElementID,Input>();
            SourcesToDistribute.putAll(InputLayer);
            // Hands out inputs two at a time per neuron, in ID order, until none remain, so each
            // input reaches exactly one neuron. For example, with 3 neurons and 5 inputs they get
            // {1,2}, {3,4} and {5}. Neurons left without inputs see only the bias.
            while(SourcesToDistribute.size()>0) {
                for(LinkedList<NetworkSource> ll : InputMap.values()) {
                    NetworkSource src;
                    if(SourcesToDistribute.size()>0) { src = SourcesToDistribute.firstEntry().getValue(); SourcesToDistribute.remove(SourcesToDistribute.firstKey()); ll.add(src); }
                    if(SourcesToDistribute.size()>0) { src = SourcesToDistribute.firstEntry().getValue(); SourcesToDistribute.remove(SourcesToDistribute.firstKey()); ll.add(src); }
                }
            }
            // Arrayify map into neuron sources
            for(Map.Entry<NetElementID, LinkedList<NetworkSource>> me : InputMap.entrySet()) {
                NetworkSource[] srcs = getArray(me.getValue());
                AllNeurons.get(me.getKey()).setSources(srcs);
            }
        }
        else throw new Error("Unknown input mapping style: "+InputMappingStyle);
    }

    private void resetAllOutputs() {
        NetworkSource [] input_array;
        // Set output layer according to last hidden layer
        int LastLayer = LayerSizes.size()-1;
        // Get input sources from layer
        LinkedList<NetworkSource> inputs = new LinkedList<NetworkSource>();
        inputs.add(BiasInput);
        for(NetElementID id_a : HiddenLayers.get(LastLayer)) {
            inputs.add(AllNeurons.get(id_a));
        }
        input_array = getArray(inputs);
        for(NetElementID out_id : OutputLayer) {
            Neuron n = new Neuron(FunctG, R);
            n.setSources(input_array);
            AllNeurons.put(out_id, n);
        }
    }

    /**
     * A duplicate name is ignored. Otherwise the whole first layer is rewired, which re-randomizes
     * all of its weights.
     */
    public void addInput(String name) {
        NetElementID id = new NetElementID(name);
        if(!InputLayer.containsKey(id)) {
            InputLayer.put(id,new Input());
            resetAllInputs();
            StateSerial++;
        }
    }

    /**
     * Unlike addInput, a duplicate name replaces its Input with a new one. The first layer is
     * rewired once for the whole group.
     */
    public void addInputGroup(Collection<String> names) {
        for(String name : names) {
            NetElementID id = new NetElementID(name);
            InputLayer.put(id,new Input());
        }
        StateSerial++;
        resetAllInputs();
    }

    public void addOutput(String name) {
        // Cleared even for a duplicate name, so the backprop order is rebuilt next time. Existing
        // weights are left untouched.
        NeuronOrder = null;
        NetElementID id = new NetElementID(name);
        if(!OutputLayer.contains(id)) {

            // Create output neuron
            Neuron n = new Neuron(FunctG, R);

            AllNeurons.put(id, n);
            OutputLayer.add(id);

            // Set input array
            NetworkSource [] input_array;
            LinkedList<NetworkSource> inputs = new LinkedList<NetworkSource>();
            inputs.add(BiasInput);
            int LastLayer = LayerSizes.size()-1;
            // Input style : All connections from last hidden layer
            for(NetElementID id_a : HiddenLayers.get(LastLayer)) {
                inputs.add(AllNeurons.get(id_a));
            }            
            input_array = getArray(inputs);
            // Set input array
            n.setSources(input_array);
        }
    }

    public void removeOutput(String name) {
        NeuronOrder = null;
        NetElementID id = new NetElementID(name);
        if(OutputLayer.contains(id)) {
            AllNeurons.remove(id);
            OutputLayer.remove(id);
        }
    }

    public void setInput(String name, double val) {
        NetElementID id = new NetElementID(name);
        // An unknown name throws NullPointerException.
        InputLayer.get(id).setValue(val);
        StateSerial++;
    }

    public Input getInputNode(String name) {
        NetElementID id = new NetElementID(name);
        return InputLayer.get(id);
    }

    /**
     * Needed after setting an Input obtained from getInputNode, because Input.setValue does not
     * bump the serial.
     */
    public void incSerial() { StateSerial++; }

    public void setAllInput(double val) {
        for(Input I : InputLayer.values()) {
            I.setValue(val);
        }
        StateSerial++;
    }

    public double getOutput(String name) {
        // An unknown name throws NullPointerException. Hidden neuron names also resolve here.
        Neuron N = AllNeurons.get(new NetElementID(name));
        return N.getValue(StateSerial);
    }


    public Map<String, Double> getAllOutputs() {
        Map<String,Double> M = new TreeMap<String,Double>();
        for(NetElementID id : OutputLayer) M.put(id.getID(), getOutput(id.getID()));
        return M;
    }

    public void backPropogate(String name, double alpha, double target) { // Positive alpha for reinforce
        Neuron n = AllNeurons.get(new NetElementID(name));
        // The error is target minus the current output, so a positive alpha moves the output
        // toward the target.
        n.addToBackProp( target - n.getValue(StateSerial) );
        backPropogateAll(alpha);
    }

    public void backPropogate(double alpha, Map<String,Double> targets) { // Positive alpha for reinforce
        NetElementID id;
        double tar;
        Neuron n;
        // Every neuron's error is accumulated before any weight changes, so all outputs share the
        // same forward pass.
        for(Map.Entry<String,Double> me : targets.entrySet()) {
            id = new NetElementID(me.getKey());
            tar = me.getValue().doubleValue();
            n = AllNeurons.get(id);
            n.addToBackProp( tar - n.getValue(StateSerial) );
        }
        backPropogateAll(alpha);
    }

    private void backPropogateAll(double alpha) {
        // The order is built lazily: outputs first, then hidden layers from last to first. That
        // way each neuron's accumulated error is complete before it passes blame to the layer
        // before it.
        if(NeuronOrder == null) {
            NeuronOrder = new LinkedList<NetElementID>();
            NeuronOrder.addAll(OutputLayer);
            for(int layer = LayerSizes.size()-1; layer >= 0; layer--) NeuronOrder.addAll( HiddenLayers.get(layer) );
        }

        for(NetElementID id : NeuronOrder) AllNeurons.get(id).doAccumulatedBackProp(alpha);
        // Weights have changed, so the serial is bumped to invalidate cached values.
        StateSerial++;
    }

    public String toString() {
        return new StringBuilder("Brain{").append(AllNeurons).append(",").append(InputLayer).append("}").toString();
    }

}
