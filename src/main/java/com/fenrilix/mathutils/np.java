package com.fenrilix.mathutils;

import java.util.Random;

/**
 * Numpy-like static helpers on double[][] matrices, as NeuralNet uses them. Element-wise
 * operations take same-shaped matrices and return a new one.
 */
public class np {
	private static final Random rand = new Random();

	public static double[][] random(int rows, int cols) {
		double[][] z = new double[rows][cols];
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				z[i][j] = rand.nextGaussian();
		return z;
	}

	public static double[][] T(double[][] a) {
		double[][] z = new double[a[0].length][a.length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				z[j][i] = a[i][j];
		return z;
	}

	public static double[][] dot(double[][] a, double[][] b) {
		double[][] z = new double[a.length][b[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < b[0].length; j++)
				for (int k = 0; k < b.length; k++)
					z[i][j] += a[i][k] * b[k][j];
		return z;
	}

	public static double[][] add(double[][] a, double[][] b) {
		double[][] z = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				z[i][j] = a[i][j] + b[i][j];
		return z;
	}

	public static double[][] subtract(double[][] a, double[][] b) {
		return add(a, multiply(-1.0, b));
	}

	public static double[][] subtract(double a, double[][] b) {
		double[][] z = multiply(-1.0, b);
		for (int i = 0; i < z.length; i++)
			for (int j = 0; j < z[0].length; j++)
				z[i][j] += a;
		return z;
	}

	public static double[][] multiply(double[][] a, double[][] b) {
		double[][] z = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				z[i][j] = a[i][j] * b[i][j];
		return z;
	}

	public static double[][] multiply(double x, double[][] a) {
		double[][] z = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				z[i][j] = x * a[i][j];
		return z;
	}

	public static double[][] divide(double[][] a, int n) {
		return multiply(1.0 / n, a);
	}

	public static double[][] power(double[][] a, int n) {
		double[][] z = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				z[i][j] = Math.pow(a[i][j], n);
		return z;
	}

	public static double[][] sigmoid(double[][] a) {
		double[][] z = new double[a.length][a[0].length];
		for (int i = 0; i < a.length; i++)
			for (int j = 0; j < a[0].length; j++)
				z[i][j] = 1.0 / (1.0 + Math.exp(-a[i][j]));
		return z;
	}

	/**
	 * -(1/m) * sum of Y*ln(A) + (1-Y)*ln(1-A).
	 */
	public static double cross_entropy(int m, double[][] Y, double[][] A) {
		double sum = 0;
		for (int i = 0; i < Y.length; i++)
			for (int j = 0; j < Y[0].length; j++)
				sum += Y[i][j] * Math.log(A[i][j]) + (1 - Y[i][j]) * Math.log(1 - A[i][j]);
		return -sum / m;
	}
}
