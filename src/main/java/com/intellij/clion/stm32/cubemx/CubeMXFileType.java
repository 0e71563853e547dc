/*
 * Defines the .ioc file type: its name and extension are both "ioc", with a description from the
 * bundle and its own icon. Files of this type are treated as read-only text and always decoded as
 * US-ASCII.
 */
package com.intellij.clion.stm32.cubemx;

import com.intellij.clion.stm32.core.Stm32Bundle;
import com.intellij.clion.stm32.core.icons.ClionStm32CoreIcons;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class CubeMXFileType implements FileType {
  /**
   * Sole instance, since the constructor is private. The editor provider reads its extension
   * through it.
   */
  public static final CubeMXFileType INSTANCE = new CubeMXFileType();

  public static final String EXTENSION = "ioc";

  private CubeMXFileType() {}

  @Override
  public @NotNull String getName() {
    return EXTENSION;
  }

  @Override
  public @NotNull String getDescription() {
    return Stm32Bundle.message("filetype.stm32cubemx.project.description");
  }

  @Override
  public @NotNull String getDefaultExtension() {
    return EXTENSION;
  }

  @Override
  public Icon getIcon() {
    return ClionStm32CoreIcons.IOCFileType;
  }

  @Override
  public boolean isBinary() {
    return false;
  }

  @Override
  public boolean isReadOnly() {
    // The platform will not let these files be edited as text.
    return true;
  }

  @Override
  public String getCharset(@NotNull VirtualFile file, byte @NotNull [] content) {
    // The charset is fixed to US-ASCII; the file and its content bytes are ignored.
    return StandardCharsets.US_ASCII.name();
  }
}
