// Stand-in for the host IDE (see README).
package com.intellij.openapi.vfs.newvfs.events;

import com.intellij.openapi.vfs.VirtualFile;

/** A file that was created, changed or deleted on disk. */
public class VFileEvent {
  private final VirtualFile myFile;

  public VFileEvent(VirtualFile file) {
    myFile = file;
  }

  public String getPath() {
    return myFile.getPath();
  }

  public VirtualFile getFile() {
    return myFile;
  }
}
