// Stand-in for the host IDE (see README).
package com.intellij.ui.components;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JBLabel extends JLabel {
  public JBLabel(String text) {
    super(text);
  }

  public JBLabel(Icon icon) {
    super(icon);
  }
}
