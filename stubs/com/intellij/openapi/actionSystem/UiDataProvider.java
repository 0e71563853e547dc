// Stand-in for the host IDE (see README).
package com.intellij.openapi.actionSystem;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public interface UiDataProvider {
  void uiDataSnapshot(DataSink sink);

  /** The component in a panel that answers the provider's data as client properties. */
  static JComponent wrapComponent(JComponent component, UiDataProvider provider) {
    JPanel wrapper = new JPanel(new BorderLayout());
    wrapper.add(component);
    provider.uiDataSnapshot(new DataSink() {
      @Override
      public <T> void set(DataKey<T> key, T data) {
        wrapper.putClientProperty(key.getName(), data);
      }
    });
    return wrapper;
  }
}
