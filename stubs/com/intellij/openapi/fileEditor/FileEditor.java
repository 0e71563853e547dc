// Stand-in for the host IDE (see README).
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.vfs.VirtualFile;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * The platform interface also declares methods such as getState, selectNotify and deselectNotify,
 * which this stub leaves out.
 */
public interface FileEditor extends UserDataHolder, Disposable {
  JComponent getComponent();

  JComponent getPreferredFocusedComponent();

  String getName();

  void setState(FileEditorState state);

  boolean isModified();

  boolean isValid();

  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);

  VirtualFile getFile();
}
