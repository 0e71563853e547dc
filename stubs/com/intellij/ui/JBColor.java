// Stand-in for the host IDE (see README).
package com.intellij.ui;

import java.awt.Color;

import javax.swing.UIManager;

public final class JBColor {
  public static Color namedColor(String propertyName, Color defaultColor) {
    Color color = UIManager.getColor(propertyName);
    return color == null ? defaultColor : color;
  }
}
