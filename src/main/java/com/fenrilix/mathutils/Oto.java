package com.fenrilix.mathutils;

import com.google.gson.Gson;

import java.util.Arrays;

/**
 * Groups spectrum bins into the fixed log-spaced bands below and reports a per-band median, or a
 * filtered RMS level through oto().
 */
public class Oto {

  // Log-spaced band center frequencies (Hz), ten bands per decade starting at 1 Hz.

  private static final double[] otoCenterFreq = { 1.0000, 1.2589, 1.5849, 1.9953, 2.5119, 3.1623,
      3.9811, 5.1019, 6.3096, 7.9433, 10.000, 12.589, 15.849, 19.953, 25.119, 31.623, 39.811,
      51.019, 63.096, 79.433, 100.00, 125.89, 158.49, 199.53, 251.19, 316.23, 398.11, 510.19,
      630.96, 794.33, 1000.0, 1258.9, 1584.9, 1995.3, 2511.9, 3162.3, 3981.1, 5101.9, 6309.6,
      7943.3, 10000., 12589., 15849., 19953., 25119., 31623., 39811., 51019., 63096., 79433. };

  /**
   * Lower edge of each band, at the same index as otoCenterFreq; band k runs from otoStartFreq[k]
   * up to otoStartFreq[k+1], e.g. band 0 is 0.8904 to 1.1224 Hz around 1.0 Hz.
   */
  private static final double[] otoStartFreq = { 0.8904, 1.1224, 1.4128, 1.7808, 2.2448, 2.8256,
      3.5616, 4.4896, 5.6120, 7.0640, 8.9040, 11.224, 14.128, 17.808, 22.448, 28.256, 35.616,
      44.896, 56.120, 70.640, 89.040, 112.24, 141.28, 178.08, 224.48, 282.56, 356.16, 448.96,
      561.20, 706.40, 890.40, 1122.4, 1412.8, 1780.8, 2244.8, 2825.6, 3561.6, 4489.6, 5612.0,
      7064.0, 8904.0, 11224, 14128, 17808, 22448, 28256, 35616, 44896, 56120, 70640 };

  // filter bank bands (passband shape)
  private double[][] passbandShape;
  private double binWidth; // Hz
  private double numBins;

  private int[] otoStartBin;
  private int[] otoEndBin;
  private double[] freqData;

  // needs to support number of bands and starting band
  public Oto(int numBins, double sampleRate, int startOto, int numOto) {

    this.startOto = startOto;
    this.numOto = numOto;

    // Same constant as K^2 in oto(); it scales the tenth-power term and so sets how fast each
    // passband falls off away from its center.
    final double qd2n = 2.659501E06;

    // The numBins bins run from 0 Hz up to sampleRate / 2, as Fft.getMag gives them, so bin i
    // lies at i * binWidth Hz throughout this class.
    binWidth = sampleRate / (2.0 * numBins);
    this.numBins = numBins;

    passbandShape = new double[otoCenterFreq.length][numBins];

    // Bin 0 is skipped because freq would be 0 and otoCenterFreq / freq would divide by zero; its
    // shape stays 0.
    for (int i = 1; i < numBins; i++) {
      double freq = binWidth * i;

      for (int currOto = 0; currOto < otoCenterFreq.length; currOto++) {
        final double b = ((freq / otoCenterFreq[currOto]))
            - ((otoCenterFreq[currOto]) / freq);
        // An even power, so a is never negative and is 0 at the center, where the shape is exactly
        // 1.
        final double a = b * b * b * b * b * b * b * b * b * b;

        passbandShape[currOto][i] = 1 / ((1 + a * qd2n) * (1 + a * qd2n));

      }

    }

    lastComputedOto = numOto; // WRONG...assumes no overflow. This is corrected later on

    // Finding the first and last bin for oto band binning.

    int numOtos = otoCenterFreq.length;
    otoEndBin = new int[numOtos];
    int lOto = otoStartFreq.length;
    int i;
    // Each band ends at the first bin at or above the next band's start; the last table entry has
    // no next start, so the loop stops one short.
    for (int currOto = 0; currOto < otoStartFreq.length - 1; currOto++) {
      for (i = 0; i < numBins; i++) {
        double freq = i * binWidth;

        if (freq >= otoStartFreq[currOto + 1]) {
          otoEndBin[currOto] = i;
          break;
        }
      }
      // No bin reaches the next start, so this band and all later ones are dropped; lOto becomes
      // the number of bands kept, e.g. currOto 5 keeps bands 0..4.
      if (i >= numBins) {
        // the remaining bands lie beyond the available bins
        lOto = currOto;
        break;
      }
    }
    otoEndBin = Arrays.copyOfRange(otoEndBin, 0, lOto);
    // Start bins are the end bins shifted up one, so band k covers bins [otoEndBin[k-1],
    // otoEndBin[k]) and band 0 starts at bin 0. The shift runs high to low so each value is read
    // before it is overwritten.
    otoStartBin = Arrays.copyOfRange(otoEndBin, 0, lOto); // copy the array then shift.
    for (i = otoStartBin.length - 1; i > 0; i--) {
      otoStartBin[i] = otoStartBin[i - 1]; // each band starts where the previous one ends
    }
    otoStartBin[0] = 0;

  }

  /**
   * prints out the filterbank bands, to allow their values to be examined.
   */
  public void dumpPassbandShapes() {
    System.out.print("bin, freq(Hz)");
    for (int i = 0; i < otoCenterFreq.length; i++) {
      System.out.print(", " + otoCenterFreq[i]); // show the filter shape
    }
    System.out.println("");
    for (int i = 0; i < numBins; i++) {
      System.out.print(i + ", " + (i * binWidth)); // show the filter shape
      for (int j = 0; j < otoCenterFreq.length; j++) {
        System.out.print(", " + passbandShape[j][i]); // show the filter shape
      }
      System.out.println("");

    }
  }

  /**
   * prints out the fft bins at which each filterbank band is located.
   */
  public void dumpBinStarts() {
    System.out.println("otoNum, start, center, bin, ebin");
    for (int i = 0; i < otoStartBin.length; i++) {
      System.out.println(i + ", " + otoStartFreq[i] + ", " + otoCenterFreq[i] + ", "
          + otoStartBin[i] + ", " + otoEndBin[i]);
    }

  }

  /**
   * return oto center
   * 
   * @param otoNum 1-based band number
   * @return the center frequency, -1 if otoNum is below 1, -2 if it is past the last band
   */
  public static double getOtoCenter(int otoNum) {
    if (otoNum < 1)
      return -1.0;
    else if (otoNum > otoCenterFreq.length)
      return -2.0;
    else
      return otoCenterFreq[otoNum - 1];
  }

  /**
   * Same 1-based numbering and -1 / -2 codes as getOtoCenter.
   */
  public static double getOtoStart(int otoNum) {
    if (otoNum < 1)
      return -1.0;
    else if (otoNum > otoStartFreq.length)
      return -2.0;
    else
      return otoStartFreq[otoNum - 1];
  }

  /**
   * lookup the index of the band whose range contains this frequency
   * 
   * @param freq
   * @return -1 if not found, else the index of the last band whose start frequency is not above
   *         freq.
   */
  public static int startOtoIndex(double freq) {
    // Returns a 0-based index, unlike getOtoStart. A freq below 0.8904 gives -1, and so does any
    // freq at or above the last start, because the loop then finishes.
    for (int i = 0; i < otoStartFreq.length; i++) {
      if (freq < otoStartFreq[i])
        return i - 1;
    }

    return -1; // not found
  }

  /**
   * computes the median over a range in the source data between the passed values. Right at present
   * there is an assumption that the passed indexes are in the array.
   * 
   * @param freqData
   * @param startBin
   * @param endBin
   * @return
   */
  private double computeMedian(double[] freqData, int startBin, int endBin) {
    // endBin is exclusive. Ranges under 3 bins give the first value; even sizes take the upper
    // middle value, e.g. size 4 gives temp[2].
    int size = endBin - startBin;
    if (size < 3) {
      return freqData[startBin]; // return lowest bin value
    }
    // Sorting a copy leaves the caller's freqData untouched.
    double temp[] = new double[size];
    for (int i = 0; i < temp.length; i++) {
      temp[i] = freqData[i + startBin];
    }
    Arrays.sort(temp);
    return temp[size / 2];
  }

  /**
   * startOto is the 1-based number of the first band, as in getOtoStart; lastComputedOto is what
   * otoStartFreqs uses as its result length.
   */
  private int startOto, numOto, lastComputedOto;

  public double[] otoMedian(double[] freqData) {
    setDataSource(freqData);
    return otoMedian();
  }

  /**
   * return the median value of energy in each OTO band. Assumes OtoData has been bound/set
   * 
   * @return
   */
  public double[] otoMedian() {
    // if startOto, numOto is beyond the data range
    // -return what you can
    // -set numOto to what's possible = retval.length
    // lastComputedOto <= numOto
    //
    double[] retval = new double[numOto];
    Arrays.fill(retval, 0, retval.length, 0);
    int j = startOto - 1; // 1-based band number to otoStartBin index
    for (int i = 0; i < numOto; i++) {
      // Stop at the first band past the bins found in the constructor; the result is cut to the
      // bands done so far and lastComputedOto records that count.
      if (j >= otoStartBin.length || j >= otoEndBin.length || i >= retval.length) {
        lastComputedOto = i;
        retval = Arrays.copyOfRange(retval, 0, lastComputedOto); // return what you can.
        return retval;
      }
      retval[i] = computeMedian(freqData, otoStartBin[j], otoEndBin[j]);
      j++;
    }
    retval = Arrays.copyOfRange(retval, 0, lastComputedOto); // return what you can
    return retval;
  }

  /**
   * convenience method to set source data for multiple methods to access.
   * 
   * @param avgData
   */
  public void setDataSource(double[] avgData) {
    this.freqData = avgData;
  }

  /**
   * convenience function to return the start freq's used in OTO for the current settings
   * 
   * @param otoStart
   * @param numOto
   * @return the start frequency values for each oto in the dataSource.
   */
  public double[] otoStartFreqs(int otoStart, int numOto) {
    // Length follows lastComputedOto, so call after otoMedian to get one start per returned
    // median; numOto is not read.
    double[] retval = new double[lastComputedOto];
    for (int i = 0; i < retval.length; i++) {
      retval[i] = getOtoStart(i + otoStart); // get range +start point
    }
    return retval;
  }

  public double[] otoStartFreqs() {
    return otoStartFreqs(startOto, numOto);
  }

  /**
   * convenience function to return an OtoMessage for the current data.
   * 
   * @param gid
   * @param ts
   * @return a String of the OtoMessage contents for each oto in the dataSource.
   */
  public String otoMessageString(String gid, double ts) {
    // Java evaluates arguments left to right, so otoMedian() updates lastComputedOto before
    // otoStartFreqs() sizes its array.
    OtoMessage otoM = new OtoMessage(gid, ts, otoMedian(), otoStartFreqs());
    // Only the levels are rounded; start frequencies go out unrounded.
    otoM.round(3); // round the 3 digits after decimal place
    Gson gson = new Gson();
    return gson.toJson(otoM);
  }

  /**
   * Sums each bin's power weighted by every band's passband shape, then takes the square root per
   * band. otoStart is 1-based and otoStart + numOto - 1 must not exceed 50, or the center lookup
   * throws ArrayIndexOutOfBoundsException.
   */
  public double[] oto(double[] avgData, int otoStart, int numOto, double binWidth) {

    final double qd2n = 2.659501E06;

    // otoStart is 1-based; shift to a zero-based band index
    otoStart--;

    double[] otoLevel = new double[numOto];
    for (short i = 0; i < otoLevel.length; i++) {
      otoLevel[i] = 0;
    }

    // Starts at 1 to avoid dividing by a zero frequency.
    for (int i = 1; i < avgData.length; i++) {
      double freq = binWidth * i;

      for (short j = 0; j < otoLevel.length; j++) {
        final double b = ((freq / otoCenterFreq[j + otoStart]))
            - ((otoCenterFreq[j + otoStart]) / freq);
        final double a = b * b * b * b * b * b * b * b * b * b;

        // below is
        // Y = X/(1+a^10^2)
        // where
        // a = K* (f/fc-fc/f)^10
        // f = frequency
        // fc = center frequency
        // K^2 = 2659501
        otoLevel[j] = otoLevel[j] + (avgData[i] * avgData[i]) / // power (square)
            ((1 + a * qd2n) * (1 + a * qd2n));
      }

    }
    for (short j = 0; j < otoLevel.length; j++) {
      otoLevel[j] = Math.sqrt(otoLevel[j]); // convert Power to RMS of the integration (sum)
    }
    return otoLevel;
  }

}
