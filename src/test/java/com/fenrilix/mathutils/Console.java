/*
 * Swaps System.out for an in-memory buffer while a block runs and returns what the block printed.
 * The finally block puts the old stream back even when the block throws.
 */
package com.fenrilix.mathutils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Captures what a block prints to System.out. */
class Console {
  interface Block {
    void run() throws Exception;
  }

  static String capture(Block block) throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // Auto-flush makes each println reach buf before it is read.
    System.setOut(new PrintStream(buf, true));
    try {
      block.run();
    } finally {
      System.setOut(old);
    }
    return buf.toString();
  }
}
