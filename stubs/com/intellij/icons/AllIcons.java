// Stand-in for the host IDE (see README).
package com.intellij.icons;

import javax.swing.Icon;
import javax.swing.UIManager;

/** The look and feel's own icons stand in for the IDE's. */
public final class AllIcons {
  public static final class General {
    public static final Icon GreenCheckmark = UIManager.getIcon("OptionPane.informationIcon");
    public static final Icon Warning = UIManager.getIcon("OptionPane.warningIcon");
    public static final Icon BalloonError = UIManager.getIcon("OptionPane.errorIcon");
    public static final Icon BalloonWarning = Warning;
  }
}
