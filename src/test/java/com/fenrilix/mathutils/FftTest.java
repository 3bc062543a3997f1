/*
 * Checks Fft on sines placed exactly on a bin: the half-length magnitude array, RMS level in
 * linear and dB terms, phase, the frequency axis, each window name and the copy constructor, the
 * power-of-two size check and the demo output. N and FS give a bin width of 1000 / 1024 =
 * 0.9765625 Hz.
 */
package com.fenrilix.mathutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FftTest {
  private static final int N = 1024;
  private static final double FS = 1000.0;

  /** A unit sine exactly on bin 103 (100.5859375 Hz at 1000 Hz and 1024 points). */
  private static double[] sineOnBin103() {
    double[] data = new double[N];
    for (int i = 0; i < N; i++) {
      // Exactly 103 whole cycles in N points, so with the uniform window all energy lands in bin
      // 103.
      data[i] = Math.sin(2.0 * Math.PI * i * 103 / N);
    }
    return data;
  }

  @Test
  public void sineOnABinPeaksThereAtItsRmsLevel() throws Exception {
    Fft fft = new Fft(FS, N);
    fft.calculate(sineOnBin103());

    assertEquals("Uniform", fft.getWindowType());
    assertEquals(0.9765625, fft.getBinWidthHz(), 0);
    assertEquals(100.5859375, fft.frequency[103], 0);
    double[] mag = fft.getMag();
    // Only the bins below N / 2 are returned.
    assertEquals(N / 2, mag.length);
    for (int i = 0; i < mag.length; i++) {
      assertTrue("bin " + i, i == 103 || mag[i] < 1e-9);
    }
    // A unit-amplitude sine has RMS sqrt(0.5) = 0.7071, and 20 log10 of that is -3.0103 dB.
    assertEquals(Math.sqrt(0.5), fft.magAt(103), 1e-12);
    assertEquals(-3.0103, fft.dBMagAt(103), 1e-4);
    // The phase is measured against a cosine, so a sine reads -90 degrees, or -pi / 2.
    assertEquals(-90.0, fft.degPhaseAt(103), 1e-6);
    assertEquals(-Math.PI / 2, fft.radPhaseAt(103), 1e-8);
  }

  @Test
  public void complexInputShowsOnlyItsOwnFrequency() throws Exception {
    Fft fft = new Fft(FS, N);
    double[] re = new double[N];
    double[] im = new double[N];
    for (int i = 0; i < N; i++) {
      // cos plus i sin is a single positive-frequency tone at bin 40, so nothing is expected at
      // the mirror bin N - 40.
      re[i] = Math.cos(2.0 * Math.PI * i * 40 / N);
      im[i] = Math.sin(2.0 * Math.PI * i * 40 / N);
    }
    fft.calculate(re, im);
    assertEquals(Math.sqrt(2), fft.magAt(40), 1e-9);
    assertEquals(0, fft.magAt(N - 40), 1e-9);
  }

  @Test
  public void everyWindowKeepsTheOnBinLevelAndTheCopyKeepsTheWindow() throws Exception {
    // Each pair is the name passed to setWindow and the name getWindowType is expected to report;
    // "uniform" shows that case is ignored, and "Hanning" is reported as "Hann".
    String[][] names = { { "Hanning", "Hann" }, { "Hamming", "Hamming" },
        { "ExactBlackman", "Exact Blackman" }, { "Blackman", "Blackman" }, { "Welch", "Welch" },
        { "Triangle", "Triangle" }, { "Cos(3.0)", "Cos(3.0)" }, { "uniform", "Uniform" } };
    Fft fft = new Fft(FS, N);
    for (String[] name : names) {
      fft.setWindow(name[0]);
      assertEquals(name[1], fft.getWindowType());
      // The copy is taken after setWindow, so it must carry the window array and its name with it.
      Fft copy = new Fft(fft);
      copy.calculate(sineOnBin103());
      assertEquals(name[1], copy.getWindowType());
      assertArrayEquals(name[0], fft.window, copy.window, 0);
      // Every window is expected to read the on-bin tone at the same -3.01 dB, so windows are
      // scaled to keep the on-bin level.
      assertEquals(name[0], -3.0103, copy.dBMagAt(103), 1e-3);
    }
    fft.setCosXWindow(3);
    assertEquals("Cos(3.0)", fft.getWindowType());
    // An unknown name leaves the previous window in place.
    fft.setWindow("none");
    assertEquals("Cos(3.0)", fft.getWindowType());
  }

  @Test
  public void hannAndHammingWindowsSpreadTheToneIntoItsNeighbours() throws Exception {
    Fft fft = new Fft(FS, N);
    fft.setHannWindow();
    fft.calculate(sineOnBin103());
    assertEquals(-9.018, fft.dBMagAt(102), 1e-3);
    assertEquals(-9.018, fft.dBMagAt(104), 1e-3);
    // Hamming, 0.54 - 0.46cos: the neighbours are 0.23 / 0.54 of the peak, 7.5 dB down.
    fft.setHammingWindow();
    fft.calculate(sineOnBin103());
    // Adds the 7.5 dB drop to the peak's -3.01 dB.
    assertEquals(-10.534, fft.dBMagAt(102), 1e-3);
    assertEquals(4. / 46, fft.window[0] / fft.window[N / 2], 1e-5);
  }

  @Test
  public void sizeThatIsNotAPowerOfTwoThrows() {
    try {
      // 1000 is not a power of two, so the constructor must throw with this exact message.
      new Fft(FS, 1000);
      fail();
    } catch (Exception e) {
      assertEquals("Error: fft must be a power of 2", e.getMessage());
    }
  }

  @Test
  public void demoPrintsEachWindow() throws Exception {
    String out = Console.capture(() -> Fft.main(new String[0]));
    assertTrue(out.startsWith("Uniform window"));
    assertTrue(out.contains("Exact Blackman window"));
    // The demo's bin-103 line must match this spacing and formatting exactly.
    assertTrue(out.contains("i: 103  f: 100.5859375   Mag: -3.01"));
  }
}
