/*
 * Checks that Rpc writes JSON with cmd before arg, reads it back into the same fields, compares
 * cmd without regard to case and leaves cmd null when the JSON has no cmd.
 */
package com.fenrilix.mathutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RpcTest {
  @Test
  public void commandSurvivesTheTripThroughJson() {
    String json = new Rpc("Start", new String[] { "a", "b" }).toJson();
    // Exact string match, so field order and spacing are part of the expected output.
    assertEquals("{\"cmd\":\"Start\",\"arg\":[\"a\",\"b\"]}", json);
    Rpc rpc = new Rpc(json);
    assertEquals("Start", rpc.cmd);
    assertArrayEquals(new String[] { "a", "b" }, rpc.arg);
    assertTrue(rpc.cmdEquals("START"));
    assertFalse(rpc.cmdEquals("stop"));
  }

  @Test
  public void jsonWithoutCmdLeavesItNull() {
    Rpc rpc = new Rpc("{\"arg\":[\"x\"]}");
    assertNull(rpc.cmd);
    assertArrayEquals(new String[] { "x" }, rpc.arg);
  }
}
