/*
 * Carries per-band levels with their start frequencies, a group id and a timestamp as public
 * fields for Gson; round trims only the levels, in place.
 */
package com.fenrilix.mathutils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class OtoMessage {
  public String groupId; // group id of the sender
  public double[] levels; // oto level: energy
  public double timestamp;
  public double[] startFreqHz; // starting frequency in Hz

  public OtoMessage(String gid, double ts, double[] otoMedian, double[] otoStartFreqs) {
    this.groupId = gid;
    this.timestamp = ts;
    this.levels = otoMedian;
    this.startFreqHz = otoStartFreqs;
  }

  /**
   * Rewrites the levels array that was given to the constructor.
   */
  public void round(int places) {
    for (int i = 0; i < levels.length; i++) {
      levels[i] = dround(levels[i], places);
    }

  }

  private static double dround(double val, int places) {
    if (places < 0) {
      throw new IllegalArgumentException();
    }
    // Uses the exact binary value of val; a NaN or infinite val throws NumberFormatException.
    BigDecimal bigDecimal = new BigDecimal(val);
    bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
    return bigDecimal.doubleValue();
  }
}
