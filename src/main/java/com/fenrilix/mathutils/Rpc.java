/*
 * Holds a command name with string arguments, converted to and from JSON by Gson; cmdEquals
 * ignores case.
 */
package com.fenrilix.mathutils;

import com.google.gson.Gson;

public class Rpc {

  public String cmd;
  public String[] arg;

  public Rpc(String cmd, String[] arg) {
    this.cmd = cmd;
    this.arg = arg;
  }

  public Rpc(String json) {
    Gson gson = new Gson();

    // fromJson returns null for empty input, and then the next line throws.
    Rpc temp = gson.fromJson(json, Rpc.class);
    this.cmd = temp.cmd;
    this.arg = temp.arg;

  }

  public String toJson() {
    Gson gson = new Gson();
    return gson.toJson(this);
  }

  public boolean cmdEquals(String cmd1) {
    return cmd.equalsIgnoreCase(cmd1);
  }

}
