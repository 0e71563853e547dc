// Stand-in for the host IDE (see README).
package com.intellij.openapi.keymap;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public final class KeymapUtil {
  /** "control c": modifiers, then the key, in any case. */
  public static KeyStroke getKeyStroke(String text) {
    int key = text.lastIndexOf(' ') + 1;
    return KeyStroke.getKeyStroke(text.substring(0, key) + text.substring(key).toUpperCase());
  }

  public static String getKeystrokeText(KeyStroke keyStroke) {
    String modifiers = KeyEvent.getModifiersExText(keyStroke.getModifiers());
    return (modifiers.isEmpty() ? "" : modifiers + "+") + KeyEvent.getKeyText(keyStroke.getKeyCode());
  }
}
