// Stand-in for the host IDE (see README).
package com.intellij.openapi.util.text;

public final class StringUtil {
  public static boolean containsWhitespaces(CharSequence s) {
    return s != null && s.chars().anyMatch(Character::isWhitespace);
  }

  public static boolean endsWithIgnoreCase(String text, String suffix) {
    return text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
  }
}
