// Stand-in for the host IDE (see README).
package com.intellij.ui;

import com.intellij.ui.components.JBLabel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A "(?)" label: the description as its tooltip; a click runs the link's action. */
public class ContextHelpLabel extends JBLabel {
  private ContextHelpLabel(String tooltip) {
    super("(?)");
    setToolTipText(tooltip);
  }

  public static ContextHelpLabel createWithLink(String title, String description, String linkText, Runnable linkAction) {
    ContextHelpLabel label = new ContextHelpLabel("<html>" + (title == null ? "" : "<b>" + title + "</b><br>") + description + "<br><u>" + linkText + "</u></html>");
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        linkAction.run();
      }
    });
    return label;
  }
}
