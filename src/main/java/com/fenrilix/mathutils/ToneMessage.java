/*
 * Holds a group id, a timestamp and Tone objects for JSON; todB and round change each Tone in the
 * list in place, leaving the per-field lists untouched.
 */
package com.fenrilix.mathutils;

import java.util.List;
import java.util.ListIterator;

/***
 * holds tone data to be sent as json
 */
public class ToneMessage {
  public String groupId;
  public double timestamp;
  public List<Tone> tones;
  public List<Double> frequency;
  public List<Double> level;
  public List<Double> bw;
  public List<Double> snr;
  public List<Double> median;

  public ToneMessage() {

  }

  /**
   * Each call takes the log again, so call it once, before round.
   */
  public void todB() {
    ListIterator<Tone> li2 = tones.listIterator();

    while (li2.hasNext()) {
      Tone tone = li2.next();
      tone.todB();
    }
  }

  public void round(int places) {
    ListIterator<Tone> li2 = tones.listIterator();

    while (li2.hasNext()) {
      Tone tone = li2.next();
      tone.rounding(places);
    }

  }

}
