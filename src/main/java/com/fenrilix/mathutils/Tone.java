package com.fenrilix.mathutils;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/*
 * Class to provide estimates of Tone
 * frequency, level (magnitude or RMS,
 * probably power), bandwidth (in Hertz)
 * and SNR, estimated using median
 * to filter out peaks.
 */
public class Tone implements Comparable<Tone> {

  public double frequency; // in Hertz
  public double level; // RMS or power (magnitude)
  public double bw; // in Hertz
  public double snr; // signal to noise ratio
  public double median; // noise floor: median of the neighbouring bins

  public Tone(double[] bins, int index, double binWidth, int medianSize) {

    // Window of medianSize bins around index; an even size puts one more bin before index than
    // after, e.g. 4 covers index-2..index+1. Positions outside the spectrum count as 0, pulling
    // the median down near the edges.
    int j = (index - medianSize / 2);
    double[] sortArray = new double[medianSize];
    for (int i = 0; i < medianSize; i++) {
      if (j < 0 || j >= bins.length)
        sortArray[i] = 0; // outside the spectrum
      else
        sortArray[i] = bins[j];
      j++;
    }

    this.level = bins[index];
    this.frequency = index * binWidth;
    // Bandwidth in bins times binWidth gives Hz; e.g. equal energy in 2 bins and zero elsewhere
    // gives 2 bins. An all-zero window gives 0/0, NaN.
    this.bw = estBandWidth(sortArray) * binWidth;
    double median = computeMedian(sortArray);
    // A zero median (more than half the window zero) would divide by zero, so SNR is pinned at
    // 1000 while median stays 0.
    if (median == 0) {
      System.out.println("Warning median returned 0 setting SNR to 1000!");
      snr = 1000;
    }
    else {
      this.snr = (this.level / median);
    }

    this.median = median;

  }

  public void rounding(int dp) {
    this.frequency = round(frequency, dp);
    this.level = round(level, dp);
    this.bw = round(bw, dp);
    this.snr = round(snr, dp);
    this.median = round(median, dp);
  }

  static DecimalFormat df = new DecimalFormat("0.00");

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("freq: ");
    sb.append(df.format(frequency));
    sb.append("  mag: ");
    sb.append(df.format(level));
    sb.append("  bw: ");
    sb.append(df.format(bw));
    sb.append("  snr: ");
    sb.append(df.format(snr));
    sb.append("  med: ");
    sb.append(df.format(median));

    return sb.toString();
  }

  /**
   * A NaN or infinite val throws NumberFormatException from BigDecimal.
   */
  public static double round(double val, int places) {
    if (places < 0) {
      throw new IllegalArgumentException();
    }
    BigDecimal bigDecimal = new BigDecimal(val);
    bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
    return bigDecimal.doubleValue();
  }

  /**
   * put a tone into "flat" json.
   * 
   * @param inner
   * @param prefix identifies the tone. Each field name is the prefix followed by _ and the field
   */
  public void toFlatJson(JsonObject inner, String prefix) {
    // Median is not written to the flat form.
    inner.addProperty(prefix + "_freq", round(frequency, 3));
    inner.addProperty(prefix + "_mag", round(level, 3));
    inner.addProperty(prefix + "_bw", round(bw, 3));
    inner.addProperty(prefix + "_snr", round(snr, 3));

  }

  // converts snr, level and median to decibels
  public void todB() {
    // Amplitude convention, 20·log10; a zero value gives -Infinity and a negative one NaN. Calling
    // twice takes the log of dB values. A zero median stays 0, as in the constructor, since
    // -Infinity can be neither rounded nor written as JSON.
    snr = 20 * Math.log10(snr);
    level = 20 * Math.log10(level);
    if (median != 0)
      median = 20 * Math.log10(median);
  }

  @Override
  /**
   * this is sort ascending...but tail will be biggest values. frequently use listIterator's
   * previous() function to get the biggest values first (while skipping any that are too close to
   * another tone.
   */
  public int compareTo(Tone a) {

    if (snr > a.snr) {
      return 1;
    }
    else {
      if (a.snr == this.snr) {
        return 0;
      }
      else
        return -1;
    }
  }

  public int compare(Object a, Object b) {

    Tone aa = (Tone) a;
    Tone bb = (Tone) b;

    if (aa.snr > bb.snr) {
      return 1;
    }
    else {
      if (aa.snr == bb.snr) {
        return 0;
      }
      else
        return -1;
    }
  }

  @Override
  public boolean equals(Object a) {
    Tone aa = (Tone) a;
    if (aa.snr == this.snr) {
      return true;
    }
    else
      return false;
  }

  /**
   * looks at the bins around the tone to assess bandwidth. = (sum X)^2 / (sum X^2). This is a
   * normalized form meaning that if 1 bin contains the energy, it has value 1.0
   * 
   * @param base the array of bin magnitude values
   * @return bandwidth in bins
   */
  private double estBandWidth(double[] base) {
    double mean = 0;
    double meansqr = 0;
    double temp;
    for (int i = 0; i < base.length; i++) {
      temp = base[i];
      mean += temp;
      meansqr += temp * temp;
    }

    return (mean * mean) / (meansqr); // computes the normalized bandwidth
  }

  /**
   * computes the median of the passed data, sorting it in place.
   * 
   * @param x the source data
   * @return the median value
   */
  private double computeMedian(double[] x) {
    int n = x.length;
    sort(x);
    int n2 = n / 2;
    // Odd n takes the middle; even n averages the two middles, e.g. sorted {1, 2, 5, 9} gives 3.5.
    // An empty array throws, so medianSize must be at least 1.
    return (n & 1) == 1 ? x[n2] : 0.5 * (x[n2 - 1] + x[n2]);
  }

  /**
   * sorts the range between lo0 and hi0 in place (quicksort).
   * 
   * @param a
   * @param lo0
   * @param hi0
   */
  private void sort(double a[], int lo0, int hi0) {
    int lo = lo0;
    int hi = hi0;

    if (lo >= hi) {
      return;
    }
    else if (lo == hi - 1) {
      /*
       * sort a two element list by swapping if necessary
       */
      if (a[lo] > a[hi]) {
        double T = a[lo];
        a[lo] = a[hi];
        a[hi] = T;
      }
      return;
    }

    /*
     * Pick a pivot and move it out of the way
     */
    double pivot = a[(lo + hi) / 2];
    a[(lo + hi) / 2] = a[hi];
    a[hi] = pivot;

    while (lo < hi) {
      /*
       * Search forward from a[lo] until an element is found that is greater than the pivot or lo >=
       * hi
       */
      while (a[lo] <= pivot && lo < hi) {
        lo++;
      }

      /*
       * Search backward from a[hi] until element is found that is less than the pivot, or lo >= hi
       */
      while (pivot <= a[hi] && lo < hi) {
        hi--;
      }

      /*
       * Swap elements a[lo] and a[hi]
       */
      if (lo < hi) {
        double T = a[lo];
        a[lo] = a[hi];
        a[hi] = T;
      }
    }

    /*
     * Put the median in the "center" of the list
     */
    a[hi0] = a[hi];
    a[hi] = pivot;

    /*
     * Recursive calls, elements a[lo0] to a[lo-1] are less than or equal to pivot, elements a[hi+1]
     * to a[hi0] are greater than pivot.
     */
    sort(a, lo0, lo - 1);
    sort(a, hi + 1, hi0);
  }

  private void sort(double a[]) {
    sort(a, 0, a.length - 1);
  }

}
