// Stand-in for the host IDE (see README).
package com.intellij.util.io;

public final class IOUtil {
  public static boolean isAscii(String s) {
    return s.chars().allMatch(c -> c < 128);
  }
}
