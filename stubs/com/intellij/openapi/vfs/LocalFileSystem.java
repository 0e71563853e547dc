// Stand-in for the host IDE (see README).
package com.intellij.openapi.vfs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();
  // one VirtualFile per path, so that its user data stays with the file
  private static final Map<Path, VirtualFile> ourFiles = new ConcurrentHashMap<>();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  static VirtualFile file(Path path) {
    return ourFiles.computeIfAbsent(path.toAbsolutePath().normalize(), VirtualFile::new);
  }

  public VirtualFile findFileByNioFile(Path path) {
    return Files.exists(path) ? file(path) : null;
  }
}
