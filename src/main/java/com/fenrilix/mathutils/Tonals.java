package com.fenrilix.mathutils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Find all tones in a spectrum above SNR and their frequencies
 */
public class Tonals {

  // list of Tones (frequency, magnitude) and SNR. Supports multiple, simple operations to be
  // performed to obtain notable frequencies
  LinkedList<Tone> tones;
  double binWidthHz;
  int medianSize; // number of bins to consider in computing median

  /**
   * Median window of 11 bins: the bin itself and 5 on each side.
   */
  public Tonals(double[] bins, double binWidthHz, int startBin) {
    this(bins, binWidthHz, startBin, 11); // 11 assumes +/- 5 bins to consider for median

  }

  public Tonals(double[] bins, double binWidthHz, int startBin, int medSize) {
    this.medianSize = medSize;
    this.binWidthHz = binWidthHz;
    process(bins, startBin);
  }

  /**
   * process the passed positon in a bins array (not modified) and compute the SNR and other values
   * from the passed starting position. Results are stored in the LinkedList tones
   * 
   * @param bins Contains spectral magnitude
   * @param startBin
   */
  public void process(double[] bins, int startBin) {
    // One Tone per bin from startBin on; ascending SNR order puts the strongest at the tail, which
    // getHighest walks backwards. A startBin at or past bins.length gives an empty list.
    tones = new LinkedList<Tone>();
    Tone t1;

    for (int i = startBin; i < bins.length; i++) {
      t1 = new Tone(bins, i, binWidthHz, medianSize);
      tones.add(t1);
    }
    Collections.sort(tones); // sort the list by SNR, smallest to largest
  }

  /**
   * return up to num (<=tone.length) of the highest SNR features, identified by SNR and frequency.
   * No two of them are closer than binWidthHz * 5.
   * 
   * 
   * @param num number to return
   * @return the highest sorted SNR peaks.
   */

  public LinkedList<Tone> getHighest(int num) {
    // Default spacing is 5 bins, e.g. 10 Hz with 2 Hz bins.
    return getHighest(num, binWidthHz * 5); // automatically
  }

  /**
   * Greedy from the highest SNR down: a tone is skipped if within fdistance of one already picked.
   * num is only checked after an add, so num <= 0 still returns one tone.
   */
  public LinkedList<Tone> getHighest(int num, double fdistance) {
    LinkedList<Tone> retval = new LinkedList<Tone>();

    ListIterator<Tone> lit = tones.listIterator(tones.size());
    while (lit.hasPrevious()) {
      boolean tooClose = false;
      Tone t1 = lit.previous();
      ListIterator<Tone> li2 = retval.listIterator();

      while (li2.hasNext()) {
        Tone t2 = li2.next();
        // Strict less-than, so tones exactly fdistance apart are both kept.
        if (Math.abs(t1.frequency - t2.frequency) < fdistance) {
          tooClose = true;
          break;
        }
      }
      if (!tooClose) {
        retval.add(t1);
        num--;
        if (num <= 0)
          break;
      }
    }

    return retval;
  }

  /**
   * return the elements with at least the minimum signal to noise ratio that aren't within
   * fdistance of a higher one. Elements are ordered from largest to smallest SNR.
   * 
   * @param minSignalToNoiseRatio
   * @param fdistance between tones in Hertz
   */

  public LinkedList<Tone> getHighest(double minSignalToNoiseRatio, double fdistance) {
    LinkedList<Tone> retval = new LinkedList<Tone>();

    ListIterator<Tone> lit = tones.listIterator(tones.size());
    while (lit.hasPrevious()) {
      boolean tooClose = false;
      Tone t1 = lit.previous();
      // The list is ascending, so the first tone below the threshold ends the scan.
      if (t1.snr < minSignalToNoiseRatio)
        break;
      ListIterator<Tone> li2 = retval.listIterator();

      while (li2.hasNext()) {
        Tone t2 = li2.next();
        if (Math.abs(t1.frequency - t2.frequency) < fdistance) {
          tooClose = true;
          break;
        }
      }
      if (!tooClose) {
        retval.add(t1);
      }
    }

    return retval;
  }

  public static void main(String[] argv) {
    double avgData[] = { 1, 1, 2, 1, 1, 1, 1, 7, 7, 70, 7, 7, 9, 11, 2, 5, 1, 3.6 };
    System.out.println("tonals test");
    // With 1 Hz bins and fdistance 1.0, neighbouring bins are exactly 1.0 apart and so are not
    // excluded.
    Tonals t1 = new Tonals(avgData, 1.0, 0, 5);

    LinkedList<Tone> l2 = t1.getHighest(4, 1.0);

    ListIterator<Tone> li2;

    System.out.println("peaks");
    li2 = l2.listIterator();
    while (li2.hasNext()) {
      System.out.println(li2.next());
    }

    l2 = t1.getHighest(4.0, 1.0);

    System.out.println("peaks");
    li2 = l2.listIterator();
    while (li2.hasNext()) {
      System.out.println(li2.next());
    }

  }

}
