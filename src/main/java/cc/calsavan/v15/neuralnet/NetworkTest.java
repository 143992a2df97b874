package cc.calsavan.v15.neuralnet;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class NetworkTest {

	public static void main(String[] args) throws InterruptedException 
	{
		new NetworkTest();
	}
	
	public NetworkTest() throws InterruptedException 
	{
		DecimalFormat df = new DecimalFormat("0.0000");
		LinkedList<Integer> Layers = new LinkedList<Integer>();
		Layers.add(16);
		Layers.add(16);
		// Two hidden layers of 16 sigmoid neurons, with every input wired to all first-layer
		// neurons.
		Brain B = new Brain(new SigmoidFunction(), Layers);
		// Test if backprop works properly:
		B.addInput("in1"); // Random input
		B.addInput("in2"); // Input is never set
		B.addInput("in3"); // Input is X with random noise
		B.addInput("in4"); // Input is sqrt(X)
		B.addInput("in5"); // Input is X*X
		// Inputs for boolean test:
		B.addInput("in6"); // Input is never set
		B.addInput("a"); // Input is a single binary digit
		B.addInput("b"); // Input is a single binary digit
		B.addInput("c"); // Input is a single binary digit
		B.addInput("d"); // Input is a single binary digit
		B.addOutput("bool");
		B.addOutput("X");

		LinkedList<Integer> Answers_x = new LinkedList<Integer>();
		LinkedList<Integer> Answers_bool = new LinkedList<Integer>();
		// Stupid test to show functionality
		Random R = new Random();
		int n=0;
		int right_x=0;
		int right_bool=0;

		Map<String,Double> LearningTargets = new TreeMap<String,Double>();

		// Runs until the process is killed.
		while(true) {
			// X is uniform in [0.25, 0.75), inside the sigmoid's output range.
			double X = 0.25d + (R.nextDouble()/2.0d);
			boolean a = R.nextBoolean();
			boolean b = R.nextBoolean();
			boolean c = R.nextBoolean();
			boolean d = R.nextBoolean();
			// Cleared first because each input is raised to 1 only when its bit is set.
			B.setInput("a",0.0d);
			B.setInput("b",0.0d);
			B.setInput("c",0.0d);
			B.setInput("d",0.0d);
			if(a) B.setInput("a",1.0d);
			if(b) B.setInput("b",1.0d);
			if(c) B.setInput("c",1.0d);
			if(d) B.setInput("d",1.0d);
			B.setInput("in1",R.nextDouble());
			// The input is a random value in the range to X+0.25
			B.setInput("in3", X + ((R.nextDouble() - 0.5d)/2.0d) );
			B.setInput("in4", java.lang.Math.sqrt(X) );
			B.setInput("in5", (X*X) );
			// Expected output is (a AND b) XOR (c OR d)
			boolean x1 = (a && b);
			boolean x2 = (c || d);
			// o = x1 XOR x2. For example, a=b=1 and c=d=0 gives true.
			boolean o = ((x1 && !x2)||(!x1 && x2));
			// The targets stay away from 0 and 1, where the sigmoid saturates.
			double expected_bool = 0.25d; if(o) expected_bool = 0.75d;

			// Read before training on this sample, so accuracy measures prediction on unseen data.
			double O_X = B.getOutput("X");
			double O_bool = B.getOutput("bool");
			// Counted right within ±0.02 of X.
			if((X-0.02d <= O_X) && (O_X <= X+0.02d)) { right_x++; Answers_x.add(1); } else Answers_x.add(0);
			// An output between 0.45 and 0.55 always counts as wrong.
			if((o && O_bool > 0.55d)||(!o && O_bool < 0.45d)) { right_bool++; Answers_bool.add(1); } else Answers_bool.add(0);

			n++;
			// Prints every 10000 iterations. r is the fraction right over the last 10000 samples.
			if(n % 10000 == 0) {
				double r = right_x; r /= Answers_x.size();
				System.out.println(new StringBuilder("random x:   ").append(n).append(" err: ").append( df.format(Math.abs(X - O_X)) ).append(" expected: ").append( df.format(X) ).append(" output: ").append( df.format(O_X) ).append(" right: ").append( df.format(r) ).toString());

				r = right_bool; r /= Answers_bool.size();
				System.out.println(new StringBuilder("bool logic: ").append(n).append(" err: ").append( df.format(Math.abs(expected_bool - O_bool)) ).append(" expected: ").append( df.format(expected_bool) ).append(" output: ").append( df.format(O_bool) ).append(" right: ").append( df.format(r) ).toString());
			}

			LearningTargets.put("X", X);
			LearningTargets.put("bool", expected_bool);
			// The learning rate is 0.01, and both outputs train on one forward pass.
			B.backPropogate(0.01d, LearningTargets );

			// Make answers be recent answers only
			while(Answers_x.size()>10000) {
				// Keeps the right counters consistent with the 10000-sample window.
				int I = Answers_x.removeFirst();
				if(I==1) right_x -= 1;
			}
			while(Answers_bool.size()>10000) {
				int I = Answers_bool.removeFirst();
				if(I==1) right_bool -= 1;
			}
		}

	}

}
