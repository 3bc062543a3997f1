/*
 * Checks that PseudoRandomFlat repeats with a period equal to its length, that one period has the
 * same magnitude in every FFT bin, that the setters rebuild the sequence, that a length that is
 * not a power of two throws, and what the demo prints.
 */
package com.fenrilix.mathutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PseudoRandomFlatTest {
  private static double[] period(PseudoRandomFlat prf, int length) {
    double[] values = new double[length];
    for (int i = 0; i < length; i++) {
      // Successive calls walk through the sequence and wrap back to its start after one period.
      values[i] = prf.getNext();
    }
    return values;
  }

  /** The magnitude of every bin of one period's spectrum. */
  private static double[] spectrum(double[] values) throws Exception {
    Fft fft = new Fft(1, values.length);
    fft.calculate(values);
    double[] mag = new double[values.length];
    for (int i = 0; i < mag.length; i++) {
      mag[i] = fft.magAt(i);
    }
    return mag;
  }

  @Test
  public void sequenceRepeatsAndHasAFlatSpectrum() throws Exception {
    PseudoRandomFlat prf = new PseudoRandomFlat(64, 1.0);
    double[] first = period(prf, 64);
    assertArrayEquals(first, period(prf, 64), 0);
    double[] mag = spectrum(first);
    for (double m : mag) {
      // The tolerance is relative to bin 0, so every bin, DC included, must match within one part
      // in 10^9.
      assertEquals(mag[0], m, 1e-9 * mag[0]);
    }
  }

  @Test
  public void settersMakeANewSequence() throws Exception {
    PseudoRandomFlat prf = new PseudoRandomFlat();
    // The default sequence is read here as 32 points long.
    double level = spectrum(period(prf, 32))[1];
    prf.setAmplitude(300);
    // Because the spectrum is flat, bin 5 is compared with bin 1 of the default, and amplitude 300
    // is expected to triple it.
    assertEquals(3 * level, spectrum(period(prf, 32))[5], 1e-9 * level);
    prf.setLength(16);
    double[] first = period(prf, 16);
    // After setLength the sequence repeats every 16 values.
    assertArrayEquals(first, period(prf, 16), 0);
  }

  @Test(expected = Exception.class)
  public void lengthThatIsNotAPowerOfTwoThrows() throws Exception {
    new PseudoRandomFlat(100, 1.0);
  }

  @Test
  public void demoPrintsOnePeriod() throws Exception {
    String[] lines = Console.capture(() -> PseudoRandomFlat.main(new String[0])).split("\\R");
    assertEquals("PseudoRandomFlat test", lines[0]);
    // The title line followed by 1024 values.
    assertEquals(1025, lines.length);
    assertTrue(Double.isFinite(Double.parseDouble(lines[1024])));
  }
}
