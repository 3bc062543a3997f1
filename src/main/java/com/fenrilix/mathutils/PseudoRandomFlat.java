package com.fenrilix.mathutils;

import java.util.Random;

/**
 * Creates a repeating sequence of random numbers with a flat spectrum.
 * 
 */
public class PseudoRandomFlat {

  double[] sequence; // flat distribution of numbers of length N.
  int sequenceLength;
  double amplitude;
  int index; // to keep track of which item in the set has been given out.

  public PseudoRandomFlat(int sequenceLength, double amplitude) throws Exception {
    this.sequenceLength = sequenceLength;
    this.amplitude = amplitude;
    generateSequence();
  }

  public PseudoRandomFlat() throws Exception {
    this.sequenceLength = 32;
    this.amplitude = 100;
    generateSequence();
  }

  public void setAmplitude(double amplitude) throws Exception {
    this.amplitude = amplitude;
    generateSequence();
  }

  public void setLength(int sequenceLength) throws Exception {
    this.sequenceLength = sequenceLength;
    generateSequence();
  }

  /**
   * Builds a spectrum of constant magnitude aamp with random phases and a conjugate-mirrored upper
   * half, so the transformed sequence is real. An odd length fills only length - 1 bins, leaving
   * the last at zero.
   */
  private void generateSequence() throws Exception {
    sequence = new double[sequenceLength];
    Fft fft = new Fft(100, sequenceLength);
    double[] real = new double[sequenceLength];
    double[] imag = new double[sequenceLength];
    int i = 0;

    double aamp = amplitude * sequenceLength / Math.sqrt(2); // give ampitude of unity. XXX not sure
                                                             // about the sqrt(2)

    Random rand = new Random();
    int j = 0;

    real[j] = aamp;
    imag[j++] = 0;

    for (i = 1; i < (sequenceLength / 2); i++) {
      // Phase spans -2π to 2π; cos and sin repeat every 2π.
      double phase = Math.PI * 4 * (rand.nextDouble() - 0.5);

      real[j] = aamp * Math.cos(phase);
      imag[j++] = aamp * Math.sin(phase);
    }

    real[j] = aamp; // middle bin is purely real.
    imag[j++] = 0;

    // Complement the first half with the conjugate of the first half.
    for (i = (sequenceLength / 2) - 1; i > 0; i--) {
      real[j] = real[i];
      imag[j++] = -imag[i];
    }

    // transform the spectrum into the sequence
    fft.calculate(real, imag);
    index = 0;
    for (i = 0; i < sequence.length; i++) {
      sequence[i] = fft.spectraReal[i];
    }
  }

  /**
   * Index is advanced before reading, so each cycle returns sequence[1] first and sequence[0]
   * last, e.g. length 4 gives 1, 2, 3, 0, 1...
   */
  public double getNext() {
    index++;
    if (index == sequence.length) {
      index = 0; // automatic reset
    }
    return sequence[index];

  }

  public static void main(String[] argv) {
    System.out.println("PseudoRandomFlat test");
    try {
      PseudoRandomFlat prf = new PseudoRandomFlat(1024, 100);

      for (int i = 0; i < 1024; i++)
        System.out.println(prf.getNext());
    } catch (Exception e) {
      System.out.println(e);
    }
  }
}
