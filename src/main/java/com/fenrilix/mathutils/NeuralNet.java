/*
 * A network with two weight layers is trained by repeated forward and backward passes that share
 * state through the fields. forwardPropagate stores the hidden activations A1 and the output A2.
 * backwardPropagate reads those stored activations, so forwardPropagate must first have run on the
 * same X. It then replaces W1, b1, W2 and b2 with a step size of 0.01. The 1-D entry points copy
 * their arrays into a one-row matrix and pass it through np.T before propagating. run, test and
 * test2 each loop over forward pass, cost and update.
 */
package com.fenrilix.mathutils;

import java.util.Arrays;

public class NeuralNet {
	private int numNodes;
	public int numTestCases;
	private int numInputs;
	private double W1[][];
	private double b1[][];
	private double W2[][];
	private double b2[][];
	private double A1[][];
	public double A2[][];
	/**
	 * Only setData assigns this; it keeps the caller's array reference rather than a copy.
	 */
	public double[] previousIn;
		
	public void setData(double[] y) {
		previousIn = y;
	}
	
	/**
	 * Uses 500 nodes, 1 test case and 5 inputs.
	 */
	public NeuralNet() {			// default constructor
		this(500,1,5);
	}
	
	public double[][] getOutput() {
		return A2;
	}
	
	public void forPropagate(double[] X){
		double[][] x1 = new double[1][X.length];
		int i = 0;
		for(i = 0; i < X.length; i++)   // Converting 1-D array to 2-D array
			x1[0][i] = X[i];
		x1  = np.T(x1);
		forwardPropagate(x1);
	}
	
	/**
	 * Runs no forward pass itself, so A1 and A2 must come from an earlier forPropagate on this
	 * same X.
	 */
	public void backPropagate(double[] X, double[] Y){
		double[][] x1 = new double[1][X.length];
		double[][] y1 = new double[1][Y.length];
		for (int i = 0; i<X.length; i++)   // Converting 1-D array to 2-D array
			x1[0][i] = X[i];
		for (int j = 0; j<Y.length; j++)   // Converting 1-D array to 2-D array
			y1[0][j] = Y[j];
		x1  = np.T(x1);
		y1  = np.T(y1);
		backwardPropagate(x1, y1);	
	}
	
	public void forwardPropagate(double[][] X) {
		double[][] Z1 = np.add(np.dot(W1,X),b1);
		A1 = np.sigmoid(Z1);
		double[][] Z2 = np.add(np.dot(W2,A1),b2);
		A2 = np.sigmoid(Z2);
	}
	
	public void backwardPropagate(double[][] X, double[][] Y) {
		double[][] dZ2 = np.subtract(A2, Y); 
		// Every gradient is divided by numTestCases; with the default of 1, this leaves each
		// gradient unchanged.
		double[][] dW2 = np.divide(np.dot(dZ2, np.T(A1)), numTestCases);
		double[][] db2 = np.divide(dZ2, numTestCases);
		// A1 is a sigmoid layer, so its derivative is A1*(1 - A1).
		double[][] dZ1 = np.multiply(np.dot(np.T(W2),dZ2), np.multiply(A1, np.subtract(1.0, A1)));
		double[][] dW1 = np.divide(np.dot(dZ1, np.T(X)), numTestCases);
		double[][] db1 = np.divide(dZ1, numTestCases);
		W1 = np.subtract(W1, np.multiply(0.01, dW1));
		b1 = np.subtract(b1, np.multiply(0.01, db1));
		// W2 is replaced only after dZ1 has been computed from the old W2, so the hidden-layer
		// gradient uses the weights that produced A2.
		W2 = np.subtract(W2, np.multiply(0.01, dW2));
		b2 = np.subtract(b2, np.multiply(0.01, db2));	
	}
	
	public void run(int numIt, double[] X, double[] Y) {
		
		double[][] x1 = new double[1][X.length];
		double[][] y1 = new double[1][Y.length];
		for (int i = 0; i<X.length; i++)   // Converting 1-D array to 2-D array
			x1[0][i] = X[i];
		for (int j = 0; j<Y.length; j++)   // Converting 1-D array to 2-D array
			y1[0][j] = Y[j];
		x1  = np.T(x1);
		y1  = np.T(y1);
		for(int i=0; i<numIt; i++){
			forwardPropagate(x1);
			// The cost is taken before backwardPropagate, so it reflects the weights as they were
			// before this iteration's update.
			double cost = np.cross_entropy(numTestCases, y1, A2);
			backwardPropagate(x1, y1);
			// Prints after iterations 400, 800 and so on; with numIt below 400, nothing is
			// printed.
			if(i%400 == 399){
				System.out.print("Cost = "+ cost);
				System.out.print("\t Predictions (A2) = " + Arrays.deepToString(A2));
				System.out.println(" i: " + i );
			}
		}
	}
	
	public void test(int numIt, double[][] X, double[][] Y) {
		X  = np.T(X);
		Y  = np.T(Y);
		for(int i=0; i<numIt; i++){
			forwardPropagate(X);
			double cost = np.cross_entropy(numTestCases, Y, A2);
			backwardPropagate(X,Y); 
			if(i%400 == 399){
				System.out.print("Cost = "+ cost);
				System.out.print("\t Predictions (A2) = " + Arrays.deepToString(A2));
				System.out.println(" i: " + i );
			}
		}
	}
	
	/**
	 * Each of the four cases gets its own forward pass and update in turn.
	 */
	public void test2(int numIt) {			// XOR gate
		double[][] X1 = {{0.,0}};
		double[][] Y1= {{0.0}};
		X1  = np.T(X1);
		Y1 = np.T(Y1);
		double[][] X2 = {{0.,1}};
		double[][] Y2 = {{1}};
		X2 = np.T(X2);
		Y2= np.T(Y2);
		double[][] X3 = {{1,0.}};
		double[][] Y3 = {{1}};
		X3 = np.T(X3);
		Y3 = np.T(Y3);
		double[][] X4 = {{1,1}};
		double[][] Y4 = {{0}};
		X4 = np.T(X4);
		Y4 = np.T(Y4);
		
		for(int i=0; i < numIt; i++){
			forwardPropagate(X1);
			backwardPropagate(X1,Y1);
			forwardPropagate(X2);
			backwardPropagate(X2,Y2);
			forwardPropagate(X3);
			backwardPropagate(X3,Y3);
			forwardPropagate(X4);
			backwardPropagate(X4,Y4);
			// A2 still holds the X4 forward result, because backwardPropagate leaves A2 unchanged.
			double cost = np.cross_entropy(numTestCases, Y4, A2);
			if(i%400 == 399){
				System.out.print("Cost = "+ cost);
				forwardPropagate(X1);
				System.out.print("\t Predictions X1 = " + Arrays.deepToString(A2));
				forwardPropagate(X2);
				System.out.print("\t X2 = " + Arrays.deepToString(A2));
				forwardPropagate(X3);
				System.out.print("\t X3 = " + Arrays.deepToString(A2));
				forwardPropagate(X4);
				System.out.print("\t X4 = " + Arrays.deepToString(A2));
				System.out.println(" i: " + i );
			}
			    
		}
	}
	
	public NeuralNet(int numNodes, int numTestCases, int numInputs) {
		this.numNodes = numNodes;
		this.numTestCases = numTestCases;
		this.numInputs = numInputs;
		
		W1 = np.random(this.numNodes, this.numInputs);
		// Java zero-fills new arrays, so both biases start at 0.
		b1 = new double[this.numNodes][this.numTestCases];
		W2 = np.random(1,this.numNodes);
		b2 = new double[1][this.numTestCases];
	}
}
