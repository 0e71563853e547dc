// Stand-in for the host IDE (see README).
package com.intellij.openapi.util;

public final class SystemInfo {
  private static final String OS = System.getProperty("os.name").toLowerCase();
  public static final boolean isWindows = OS.startsWith("windows");
  public static final boolean isMac = OS.startsWith("mac");
}
