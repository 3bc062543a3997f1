/*
 * Runs App.main with its output captured and checks the header row, the rows of bands 0, 1 and 13,
 * and the greeting.
 */
package com.fenrilix.mathutils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppTest {
  @Test
  public void mainPrintsTheBandTableThenTheGreeting() throws Exception {
    // Splitting on \R accepts any line ending.
    String[] lines = Console.capture(() -> App.main(new String[0])).split("\\R");
    assertEquals("otoNum, start, center, bin, ebin", lines[0]);
    assertEquals("1, 1.1224, 1.2589, 46, 58", lines[2]);
    assertEquals(16, lines.length); // a row for each of the 14 bands that fit
    assertEquals("13, 17.808, 19.953, 730, 920", lines[14]);
    assertEquals("Hello World!", lines[15]);
  }
}
