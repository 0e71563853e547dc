// Stand-in for the host IDE (see README).
package com.intellij.openapi.wm.impl.welcomeScreen;

import javax.swing.JPanel;

public abstract class AbstractActionWithPanel {
  public abstract JPanel createPanel();

  public void onPanelSelected() {
  }
}
