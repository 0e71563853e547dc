/*
 * Attaches the .ioc panel editor to files whose extension matches CubeMXFileType and hides the
 * platform's default editor for them, so only the panel is shown.
 */
package com.intellij.clion.stm32.cubemx;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public final class CubeMXFileEditorProvider implements FileEditorProvider, DumbAware {
  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    // The comparison is case-sensitive and the file's extension goes in the argument, so a file
    // with no extension (null) yields false. For example, board.ioc is accepted and board.IOC is
    // not.
    return CubeMXFileType.INSTANCE.getDefaultExtension().equals(file.getExtension());
  }

  @Override
  public @NotNull FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    return new CubeMXFileEditor(project, file);
  }

  @Override
  public @NotNull String getEditorTypeId() {
    return "IocFileEditor";
  }

  @Override
  public @NotNull FileEditorPolicy getPolicy() {
    // Only the CubeMX panel appears; no raw text tab is opened alongside it.
    return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
  }
}
