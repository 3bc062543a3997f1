/*
 * Checks Tonals peak picking on an FFT spectrum and on the fixed DEMO array. Peaks are taken from
 * the highest SNR down, and each kept peak must be at least the separation distance from the
 * others. A count or a minimum SNR ends the search. Tone's SNR against a zero median is also
 * covered.
 */
package com.fenrilix.mathutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedList;
import java.util.List;

import org.junit.Test;

public class TonalsTest {
  // The demo's spectrum: 1 Hz bins, strongest peak at 9 Hz over a median of 7.
  private static final double[] DEMO = { 1, 1, 2, 1, 1, 1, 1, 7, 7, 70, 7, 7, 9, 11, 2, 5, 1,
      3.6 };

  private static double[] frequencies(List<Tone> tones) {
    return tones.stream().mapToDouble(t -> t.frequency).toArray();
  }

  @Test
  public void highestTonesOfAnFftSpectrum() throws Exception {
    Fft fft = new Fft(1000.0, 1024);
    double[] data = new double[1024];
    for (int i = 0; i < data.length; i++) {
      // Adds a small irregular floor under the on-bin tone.
      data[i] = Math.sin(2.0 * Math.PI * i * 103 / 1024) + 1e-3 * Math.sin(i * i);
    }
    fft.calculate(data);
    LinkedList<Tone> tones = new Tonals(fft.getMag(), fft.getBinWidthHz(), 1).getHighest(2);
    assertEquals(2, tones.size());
    assertEquals(100.5859375, tones.getFirst().frequency, 0);
    assertTrue(tones.getFirst().snr > 100);
  }

  @Test
  public void tonesAreKeptFdistanceApartFromTheHighestSnrDown() {
    Tonals tonals = new Tonals(DEMO, 1.0, 0, 5);
    Tone top = tonals.getHighest(1).getFirst();
    // The SNR of 10 is the 70 peak over the 7 median.
    assertEquals("freq: 9.00  mag: 70.00  bw: 1.88  snr: 10.00  med: 7.00", top.toString());
    // Bins exactly fdistance apart are both kept; the default distance is 5 bins.
    assertEquals(4, tonals.getHighest(4, 1.0).size());
    // With a distance of 1.0 every one of the 18 bins can be returned.
    assertEquals(18, tonals.getHighest(18, 1.0).size());
    double[] spaced = frequencies(tonals.getHighest(18));
    for (int i = 0; i < spaced.length; i++) {
      for (int j = 0; j < i; j++) {
        assertTrue(Math.abs(spaced[i] - spaced[j]) >= 5);
      }
    }
    // The default 5-bin spacing leaves three peaks.
    assertEquals(3, spaced.length);
  }

  @Test
  public void minimumSnrEndsTheSearch() {
    Tonals tonals = new Tonals(DEMO, 1.0, 0, 5);
    // A double first argument is a minimum SNR: 4.0 keeps only the 9 Hz peak, and 3.5 also admits
    // the 17 Hz peak at 3.6.
    assertEquals(9.0, frequencies(tonals.getHighest(4.0, 1.0))[0], 0);
    assertEquals(1, tonals.getHighest(4.0, 1.0).size());
    assertEquals(2, tonals.getHighest(3.5, 1.0).size());
  }

  @Test
  public void edges() {
    // Starting the search at the array's length leaves no bins to search.
    assertTrue(new Tonals(DEMO, 1.0, DEMO.length).getHighest(3).isEmpty());
    Tone lone = new Tone(new double[] { 0, 0, 0, 5, 0, 0, 0 }, 3, 1.0, 5);
    // A zero median gives an SNR of 1000 rather than a division by zero.
    assertEquals(1000, lone.snr, 0);
    assertEquals(0, lone.median, 0);
  }

  @Test
  public void demoPrintsThePeaks() throws Exception {
    String out = Console.capture(() -> Tonals.main(new String[0]));
    assertTrue(out.startsWith("tonals test"));
    assertTrue(out.contains("freq: 17.00  mag: 3.60  bw: 2.37  snr: 3.60  med: 1.00"));
  }
}
