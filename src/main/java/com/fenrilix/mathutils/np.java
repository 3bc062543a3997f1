/*
 * Static helpers on double[][] matrices for a small neural network: random starting weights,
 * transpose, matrix product, element-wise arithmetic, sigmoid and cross-entropy cost. Every public
 * method except cross_entropy allocates and returns a new matrix and leaves its inputs unchanged.
 * The element-wise methods all go through the two private map overloads, which take the result
 * shape from the first matrix. The single static Random is the only shared state.
 */
package com.fenrilix.mathutils;

import java.util.Random;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * Numpy-like static helpers on double[][] matrices, as NeuralNet uses them. Element-wise
 * operations take same-shaped matrices and return a new one.
 */
public class np {
	/**
	 * Unseeded, so starting weights differ from run to run.
	 */
	private static final Random rand = new Random();

	/**
	 * Starting weights drawn from the standard normal distribution.
	 */
	public static double[][] random(int rows, int cols) {
		// The zero-filled input only sets the shape, since the lambda ignores v; rows and cols
		// must both be at least 1 because map reads a[0].
		return map(new double[rows][cols], v -> rand.nextGaussian());
	}

	public static double[][] T(double[][] a) {
		// The result is a[0].length by a.length; a needs at least one row, and every row is taken
		// to be as long as the first.
		double[][] z = new double[a[0].length][a.length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				z[j][i] = a[i][j];
		return z;
	}

	public static double[][] dot(double[][] a, double[][] b) {
		// The result is a.length by b[0].length and k runs over b's rows, so a's rows need
		// b.length entries; for example [[1, 2]] dot [[3], [4]] gives [[11]].
		double[][] z = new double[a.length][b[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < b[0].length; j++)
				for (int k = 0; k < b.length; k++)
					z[i][j] += a[i][k] * b[k][j];
		return z;
	}

	/**
	 * Reads a only and writes a fresh z, so a caller's matrix is never changed.
	 */
	private static double[][] map(double[][] a, DoubleUnaryOperator f) {
		double[][] z = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				z[i][j] = f.applyAsDouble(a[i][j]);
		return z;
	}

	/**
	 * The shape comes from a alone, so b must have at least as many rows and columns.
	 */
	private static double[][] map(double[][] a, double[][] b, DoubleBinaryOperator f) {
		double[][] z = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				z[i][j] = f.applyAsDouble(a[i][j], b[i][j]);
		return z;
	}

	public static double[][] add(double[][] a, double[][] b) {
		return map(a, b, (x, y) -> x + y);
	}

	public static double[][] subtract(double[][] a, double[][] b) {
		return map(a, b, (x, y) -> x - y);
	}

	public static double[][] subtract(double x, double[][] a) {
		// Scalar minus each element: subtract(1, [[0.25]]) gives [[0.75]].
		return map(a, v -> x - v);
	}

	public static double[][] multiply(double[][] a, double[][] b) {
		return map(a, b, (x, y) -> x * y);
	}

	public static double[][] multiply(double x, double[][] a) {
		return map(a, v -> x * v);
	}

	public static double[][] divide(double[][] a, int n) {
		// The int divisor is widened to double, so n = 0 gives infinities or NaN rather than an
		// exception.
		return map(a, v -> v / n);
	}

	public static double[][] sigmoid(double[][] a) {
		// Maps 0 to 0.5; a very negative v makes exp overflow to infinity, and the result becomes
		// 0.
		return map(a, v -> 1.0 / (1.0 + Math.exp(-v)));
	}

	/**
	 * -(1/m) * sum of Y*ln(A) + (1-Y)*ln(1-A).
	 */
	public static double cross_entropy(int m, double[][] Y, double[][] A) {
		double sum = 0;
		// Sums over Y's shape, so A must be at least that size; an A of exactly 0 or 1 against a
		// differing Y makes a log term infinite.
		for (int i = 0; i < Y.length; i++)
			for (int j = 0; j < Y[0].length; j++)
				sum += Y[i][j] * Math.log(A[i][j]) + (1 - Y[i][j]) * Math.log(1 - A[i][j]);
		// Divides by m rather than by the element count; with Y = [[1]], A = [[0.5]] and m = 1 the
		// cost is ln 2, about 0.693.
		return -sum / m;
	}
}
