// Stand-in for the host IDE (see README).
package com.intellij.openapi.vfs;

import com.intellij.ide.plugins.PluginRegistry;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** A file or folder on disk; what it answers is read from the disk at each call. */
public class VirtualFile extends UserDataHolderBase {
  private final Path myPath;

  VirtualFile(Path path) {
    myPath = path;
  }

  public String getName() {
    Path name = myPath.getFileName();
    return name == null ? myPath.toString() : name.toString();
  }

  public String getPath() {
    return myPath.toString().replace('\\', '/');
  }

  public VirtualFile getParent() {
    Path parent = myPath.getParent();
    return parent == null ? null : LocalFileSystem.file(parent);
  }

  public VirtualFile[] getChildren() {
    try (Stream<Path> children = Files.list(myPath)) {
      return children.sorted().map(LocalFileSystem::file).toArray(VirtualFile[]::new);
    }
    catch (IOException e) {
      return new VirtualFile[0];
    }
  }

  public VirtualFile findChild(String name) {
    Path child = myPath.resolve(name);
    return Files.exists(child) ? LocalFileSystem.file(child) : null;
  }

  public boolean isDirectory() {
    return Files.isDirectory(myPath);
  }

  public boolean isValid() {
    // Checks the disk on each call, whereas in the platform a file stays valid until its VFS
    // registers the deletion.
    return Files.exists(myPath);
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public InputStream getInputStream() throws IOException {
    return Files.newInputStream(myPath);
  }

  public long getTimeStamp() {
    try {
      return Files.getLastModifiedTime(myPath).toMillis();
    }
    catch (IOException e) {
      return 0;
    }
  }

  public Path toNioPath() {
    return myPath;
  }

  /** The charset of the registered file type of this file, else UTF-8. */
  public Charset getCharset() {
    FileType type = PluginRegistry.fileTypeOf(this);
    return type == null ? StandardCharsets.UTF_8 : Charset.forName(type.getCharset(this, new byte[0]));
  }

  @Override
  public String toString() {
    return getPath();
  }
}
