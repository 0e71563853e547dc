// Stand-in for the host IDE (see README): plain, only what the plug-in calls.
package com.intellij.openapi.keymap;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public final class KeymapUtil {
  public static KeyStroke getKeyStroke(String text) {
    return KeyStroke.getKeyStroke(text);
  }

  public static String getKeystrokeText(KeyStroke keyStroke) {
    String modifiers = KeyEvent.getModifiersExText(keyStroke.getModifiers());
    return (modifiers.isEmpty() ? "" : modifiers + "+") + KeyEvent.getKeyText(keyStroke.getKeyCode());
  }
}
