// Stand-in for the host IDE (see README).
package com.intellij.openapi.wm.impl;

import java.awt.Color;

import javax.swing.UIManager;

public final class IdeBackgroundUtil {
  public static Color getIdeBackgroundColor() {
    return UIManager.getColor("Panel.background");
  }
}
