/*
 * Checks Oto's band tables and the per-band results built from spectrum bins. Band lookups return
 * -1 below band 1 and -2 above band 50, and startOtoIndex returns -1 outside the table. otoMedian
 * stores its result, and otoMessageString, which takes no data, is expected to report it.
 */
package com.fenrilix.mathutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class OtoTest {
  @Test
  public void messagePairsEachBandLevelWithItsOwnStart() {
    // As App builds it: 1024 bins up to 25 Hz, 50 / 2048 Hz apart, so 14 bands fit.
    Oto oto = new Oto(1024, 50.0, 1, 20);
    double[] data = new double[1024];
    for (int i = 0; i < data.length; i++) {
      // Bin i sits at i * 50 / 2048 Hz; each bin holds its band index, with the -1 below band 1
      // clamped to 0, plus 0.1234, so band k + 1 has the median k + 0.1234.
      data[i] = Math.max(0, Oto.startOtoIndex(i * 50.0 / 2048)) + 0.1234; // band number of bin i
    }
    double[] levels = new double[14];
    double[] starts = new double[14];
    for (int k = 0; k < 14; k++) {
      // The expected level is k + 0.123 with zero tolerance, so the message is taken to round to
      // three places.
      levels[k] = k + 0.123;
      starts[k] = Oto.getOtoStart(k + 1);
    }
    // Must run before otoMessageString, whose levels come from this call.
    assertEquals(14, oto.otoMedian(data).length);
    assertArrayEquals(starts, oto.otoStartFreqs(), 0);

    OtoMessage msg = new Gson().fromJson(oto.otoMessageString("g", 1.0), OtoMessage.class);
    assertEquals("g", msg.groupId);
    assertEquals(1.0, msg.timestamp, 0);
    assertArrayEquals(levels, msg.levels, 0);
    assertArrayEquals(starts, msg.startFreqHz, 0);
  }

  @Test
  public void bandLookUps() {
    assertEquals(1.0, Oto.getOtoCenter(1), 0);
    assertEquals(0.8904, Oto.getOtoStart(1), 0);
    assertEquals(79433., Oto.getOtoCenter(50), 0);
    assertEquals(-1.0, Oto.getOtoCenter(0), 0);
    assertEquals(-1.0, Oto.getOtoStart(0), 0);
    assertEquals(-2.0, Oto.getOtoCenter(51), 0);
    assertEquals(-2.0, Oto.getOtoStart(51), 0);
    assertEquals(0, Oto.startOtoIndex(1.0));
    assertEquals(10, Oto.startOtoIndex(10.0));
    assertEquals(-1, Oto.startOtoIndex(0.5));
    assertEquals(-1, Oto.startOtoIndex(80000));
  }

  @Test
  public void toneOnABandCenterGivesThatBandTheHighestLevel() {
    double[] data = new double[1024];
    data[500] = 2.0; // 10 Hz at 0.02 Hz a bin: the center of band 11
    double[] levels = new Oto(1024, 50.0, 1, 20).oto(data, 1, 20, 0.02);
    assertEquals(20, levels.length);
    // A single bin exactly on a band's center passes into that band at its full value of 2.0.
    assertEquals(2.0, levels[10], 1e-12);
    for (int k = 0; k < levels.length; k++) {
      assertTrue("band " + (k + 1), k == 10 || levels[k] < levels[10]);
    }
  }

  @Test
  public void dumpsPrintARowForEachBinAndBand() throws Exception {
    Oto oto = new Oto(64, 128.0, 1, 5); // 1 Hz bins
    String[] shapes = Console.capture(oto::dumpPassbandShapes).split("\\R");
    // A header line plus one line for each of the 64 bins.
    assertEquals(65, shapes.length);
    assertTrue(shapes[0].startsWith("bin, freq(Hz), 1.0, 1.2589"));
    assertTrue(shapes[11].startsWith("10, 10.0, "));
    // The first data line of dumpBinStarts, for band index 0, which starts at 0.8904 Hz.
    assertEquals("0, 0.8904, 1.0, 0, 2", Console.capture(oto::dumpBinStarts).split("\\R")[1]);
  }
}
