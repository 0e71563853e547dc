// Stand-in for the host IDE (see README).
package com.intellij.util.ui;

import java.awt.Font;

import javax.swing.UIManager;

public final class JBUI {
  public static final class Fonts {
    public static JBFont label(float size) {
      Font font = UIManager.getFont("Label.font");
      // Unscaled, unlike the platform's scaled size.
      return new JBFont(font == null ? new Font(Font.DIALOG, Font.PLAIN, (int)size) : font.deriveFont(size));
    }
  }
}
