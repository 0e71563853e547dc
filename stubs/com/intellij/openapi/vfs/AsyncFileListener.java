// Stand-in for the host IDE (see README).
package com.intellij.openapi.vfs;

import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.util.List;

public interface AsyncFileListener {
  ChangeApplier prepareChange(List<VFileEvent> events);

  interface ChangeApplier {
    default void afterVfsChange() {
    }
  }
}
