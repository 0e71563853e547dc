// Stand-in for the host IDE (see README).
package com.intellij.openapi.options;

import com.intellij.ide.plugins.PluginRegistry;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;

import java.awt.GraphicsEnvironment;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() {
    return INSTANCE;
  }

  /** A dialog with a new instance of the registered settings page of that class; OK applies it. */
  public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
    Configurable registered = PluginRegistry.INSTANCE.<Configurable>extensions("com.intellij.applicationConfigurable").stream()
      .filter(configurableClass::isInstance).findFirst().orElseThrow();
    Configurable configurable = (Configurable)ComponentManager.APPLICATION.instantiate(registered.getClass());
    JComponent component = configurable.createComponent();
    configurable.reset();
    // The IDE shows this page inside its full Settings dialog; here it stands alone in an
    // OK/Cancel box, and headless nothing shows.
    if (!GraphicsEnvironment.isHeadless() &&
        JOptionPane.showConfirmDialog(null, component, configurable.getDisplayName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION &&
        configurable.isModified()) {
      configurable.apply();
    }
  }
}
