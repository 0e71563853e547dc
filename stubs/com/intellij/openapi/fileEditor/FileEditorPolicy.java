// Stand-in for the host IDE (see README).
package com.intellij.openapi.fileEditor;

public enum FileEditorPolicy {
  NONE,
  HIDE_DEFAULT_EDITOR
}
