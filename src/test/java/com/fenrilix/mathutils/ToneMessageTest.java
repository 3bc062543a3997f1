/*
 * Checks that a ToneMessage built from Tonals turns level, SNR and median into decibels, rounds
 * them and serializes through Gson. It also checks Tone's prefixed flat JSON and the rejection of
 * negative rounding places.
 */
package com.fenrilix.mathutils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

public class ToneMessageTest {
  // One tone of level 10 over a median of 1, so its SNR is 10.
  private static final double[] BINS = { 1, 1, 1, 10, 1, 1, 1 };

  /** The highest tone of bins (1 Hz apart), in dB and rounded to 3 places, as JSON. */
  private static String highestInDecibels(ToneMessage msg, double[] bins) {
    msg.tones = new Tonals(bins, 1.0, 0, 5).getHighest(1);
    msg.todB();
    msg.round(3);
    return new Gson().toJson(msg);
  }

  @Test
  public void highestTonesGoOutAsJsonInDecibels() {
    ToneMessage msg = new ToneMessage();
    msg.groupId = "g";
    msg.timestamp = 1.0;
    // Level 10 and SNR 10 become 20 dB, the median of 1 becomes 0 dB, and the frequency is left
    // unchanged.
    assertEquals("{\"groupId\":\"g\",\"timestamp\":1.0,\"tones\":[{\"frequency\":3.0,"
        + "\"level\":20.0,\"bw\":1.885,\"snr\":20.0,\"median\":0.0}]}",
        highestInDecibels(msg, BINS));
  }

  @Test
  public void zeroMedianAtTheEdgeStaysZeroInDecibels() {
    // A null groupId is left out by Gson, and the median of 0 stays 0 rather than becoming
    // negative infinity.
    assertEquals("{\"timestamp\":0.0,\"tones\":[{\"frequency\":1.0,\"level\":0.0,\"bw\":1.385,"
        + "\"snr\":60.0,\"median\":0.0}]}",
        highestInDecibels(new ToneMessage(), new double[] { 5, 1 }));
  }

  @Test
  public void flatJsonWritesPrefixedFieldsToThreePlaces() {
    JsonObject inner = new JsonObject();
    // A bin width of 0.1 puts bin 3 at 0.3 Hz; the flat form prefixes each key and writes no
    // median.
    new Tone(BINS, 3, 0.1, 5).toFlatJson(inner, "t1");
    assertEquals("{\"t1_freq\":0.3,\"t1_mag\":10.0,\"t1_bw\":0.188,\"t1_snr\":10.0}",
        inner.toString());
  }

  @Test(expected = IllegalArgumentException.class)
  public void negativePlacesThrow() {
    Tone.round(1.5, -1);
  }
}
