// Stand-in for the host IDE (see README).
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

public final class UIUtil {
  public static Window getWindow(Component component) {
    return component == null || component instanceof Window ? (Window)component : SwingUtilities.getWindowAncestor(component);
  }
}
