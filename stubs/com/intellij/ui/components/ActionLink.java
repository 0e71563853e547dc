// Stand-in for the host IDE (see README).
package com.intellij.ui.components;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.UIManager;

/** A button drawn as a link. */
public class ActionLink extends JButton {
  public ActionLink(String text, ActionListener listener) {
    super(text);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setForeground(new Color(0x2470B3));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addActionListener(listener);
  }

  public void setContextHelpIcon() {
    setIcon(UIManager.getIcon("OptionPane.questionIcon"));
  }
}
