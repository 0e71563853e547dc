// Stand-in for the host IDE (see README).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

public final class Messages {
  /** A dialog; printed when there is no display. */
  public static void showErrorDialog(Project project, String message, String title) {
    if (GraphicsEnvironment.isHeadless()) System.err.println("ERROR " + title + ": " + message);
    else JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
  }
}
