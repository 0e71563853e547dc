// Stand-in for the host IDE (see README).
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.fileEditor.FileEditor;

public final class PlatformCoreDataKeys {
  public static final DataKey<FileEditor> FILE_EDITOR = DataKey.create("fileEditor");
}
