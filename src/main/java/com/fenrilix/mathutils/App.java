/*
 * Builds an Oto from fixed arguments, calls dumpBinStarts, then prints a greeting.
 */
package com.fenrilix.mathutils;

public class App {
	public static void main(String[] args) {
		Oto oto = new Oto(1024, 50.0, 1, 20);
		oto.dumpBinStarts();
		System.out.println("Hello World!");
	}
}
