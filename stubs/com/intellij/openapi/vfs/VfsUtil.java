// Stand-in for the host IDE (see README).
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public final class VfsUtil {
  /**
   * refreshIfNeeded is ignored; files are read from disk.
   */
  public static VirtualFile findFile(Path path, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  public static VirtualFile refreshAndFindChild(VirtualFile directory, String name) {
    return directory.findChild(name);
  }
}
