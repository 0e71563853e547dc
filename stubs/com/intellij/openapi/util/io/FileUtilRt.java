// Stand-in for the host IDE (see README).
package com.intellij.openapi.util.io;

public final class FileUtilRt {
  public static boolean extensionEquals(String filePath, String extension) {
    return filePath.endsWith("." + extension);
  }
}
