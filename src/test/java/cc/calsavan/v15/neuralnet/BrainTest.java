/*
 * Trains small Brain networks on AND and OR and checks the results, the EvenSplit input mapping,
 * rejection of an unknown mapping style, that output names survive changes to the network, and the
 * values and derivatives of the net functions.
 */
package cc.calsavan.v15.neuralnet;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.junit.Test;

public class BrainTest {

	/**
	 * Builds the list of hidden layer sizes, one entry per layer.
	 */
	private static LinkedList<Integer> layers(Integer... Sizes) {
		return new LinkedList<Integer>(Arrays.asList(Sizes));
	}

	/**
	 * Targets of 0.75 and 0.25 sit inside the sigmoid's open range, so training can reach them.
	 */
	private static double target(boolean b) { return b ? 0.75d : 0.25d; }

	private static Brain andOrBrain() {
		Brain B = new Brain(new SigmoidFunction(), layers(4));
		B.addInput("a");
		B.addInput("b");
		B.addOutput("and");
		B.addOutput("or");
		return B;
	}

	private static void assertLearned(Brain B, String... Outputs) {
		for (int x = 0; x < 2; x++) for (int y = 0; y < 2; y++) {
			B.setInput("a", x);
			B.setInput("b", y);
			for (String O : Outputs) {
				boolean want = O.equals("and") ? (x & y) == 1 : (x | y) == 1;
				// A tolerance of 0.1 around a target still separates 0.75 from 0.25.
				assertEquals(O + " " + x + y, target(want), B.getOutput(O), 0.1d);
			}
		}
	}

	@Test
	public void mapBackPropogateLearnsAndOr() {
		Brain B = andOrBrain();
		Random R = new Random(1);
		Map<String,Double> Targets = new TreeMap<String,Double>();
		for (int i = 0; i < 20000; i++) {
			int x = R.nextInt(2), y = R.nextInt(2);
			B.setInput("a", x);
			B.setInput("b", y);
			Targets.put("and", target((x & y) == 1));
			Targets.put("or", target((x | y) == 1));
			// The map form trains all named outputs from one sample, at a rate of 1.0.
			B.backPropogate(1.0d, Targets);
		}
		assertLearned(B, "and", "or");
	}

	@Test
	public void singleOutputBackPropogateLearnsOr() {
		Brain B = andOrBrain();
		Random R = new Random(1);
		for (int i = 0; i < 20000; i++) {
			int x = R.nextInt(2), y = R.nextInt(2);
			B.setInput("a", x);
			B.setInput("b", y);
			// Only "or" is trained here, so only it is checked.
			B.backPropogate("or", 1.0d, target((x | y) == 1));
		}
		assertLearned(B, "or");
	}

	@Test
	public void evenSplitGivesEachInputToExactlyOneFirstLayerNeuron() {
		Brain B = new Brain(new SigmoidFunction(), layers(3), "EvenSplit");
		String[] In = { "i1", "i2", "i3", "i4", "i5" };
		for (String I : In) B.addInput(I);
		for (String I : In) {
			// Zeroing every input first gives a baseline, so each change below comes from a single
			// input.
			B.setAllInput(0.0d);
			double[] Before = new double[3];
			// Hidden neurons are named by layer and index: hidden_0_n is neuron n of the first
			// layer.
			for (int n = 0; n < 3; n++) Before[n] = B.getOutput("hidden_0_" + n);
			B.setInput(I, 1.0d);
			int Changed = 0;
			for (int n = 0; n < 3; n++) if (B.getOutput("hidden_0_" + n) != Before[n]) Changed++;
			// Five inputs over three neurons, yet each input must reach exactly one of them.
			assertEquals(I, 1, Changed);
		}
	}

	@Test(expected = Error.class)
	public void unknownMappingStyleThrows() {
		new Brain(new SigmoidFunction(), layers(2), "Bogus");
	}

	@Test
	public void removeOutputAndSetHiddenLayersKeepTheOtherNames() {
		Brain B = andOrBrain();
		B.removeOutput("and");
		assertEquals(Arrays.asList("or"), new LinkedList<String>(B.getAllOutputs().keySet()));

		// Rebuilding with layers of 3 and 2 must keep the output list; hidden_1_1 is the second
		// neuron of the second layer.
		B.setHiddenLayers(layers(3, 2));
		B.setInput("a", 1.0d);
		B.getOutput("hidden_1_1");
		assertEquals(Arrays.asList("or"), new LinkedList<String>(B.getAllOutputs().keySet()));
	}

	@Test
	public void netFunctionsAndTheirDerivatives() {
		NetFunction S = new SigmoidFunction(), L = new LinearFunction(), C = new CubeFunction();
		assertEquals(0.5d, S.functionG(0), 1e-12);
		// Sigmoid derivative at 0 is 0.5 times (1 minus 0.5), giving 0.25.
		assertEquals(0.25d, S.functionGprime(0), 1e-12);
		assertEquals(0.0d, L.functionG(0.5), 1e-12);
		assertEquals(1.0d, L.functionG(1), 1e-12);
		// These values fit 2x minus 1: 0.5 gives 0, 1 gives 1, slope 2 everywhere.
		assertEquals(2.0d, L.functionGprime(7), 1e-12);
		assertEquals(8.0d, C.functionG(2), 1e-12);
		// 2 cubed is 8, and 3 times 2 squared is 12.
		assertEquals(12.0d, C.functionGprime(2), 1e-12);
	}
}
