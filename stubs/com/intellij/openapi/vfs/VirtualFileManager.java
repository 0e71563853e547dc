// Stand-in for the host IDE (see README).
package com.intellij.openapi.vfs;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class VirtualFileManager {
  private static final VirtualFileManager INSTANCE = new VirtualFileManager();
  private final List<AsyncFileListener> myListeners = new CopyOnWriteArrayList<>();
  private final Timer myTimer = new Timer("file watcher", true);

  public static VirtualFileManager getInstance() {
    return INSTANCE;
  }

  public void addAsyncFileListenerBackgroundable(AsyncFileListener listener, Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  /** The host's file watcher: compares the files under root with the last look about once a second. */
  public void watch(Path root, Disposable parentDisposable) {
    TimerTask task = new TimerTask() {
      private Map<Path, Long> myLast = snapshot(root);

      @Override
      public void run() {
        Map<Path, Long> now = snapshot(root);
        List<VFileEvent> events = new ArrayList<>();
        now.forEach((path, time) -> {
          // Each change is a plain VFileEvent; the platform uses separate subclasses for created,
          // changed and deleted files.
          if (!time.equals(myLast.get(path))) events.add(new VFileEvent(LocalFileSystem.file(path)));
        });
        myLast.keySet().stream().filter(path -> !now.containsKey(path)).forEach(path -> events.add(new VFileEvent(LocalFileSystem.file(path))));
        myLast = now;
        if (!events.isEmpty()) fireEvents(events);
      }
    };
    myTimer.schedule(task, 1000, 1000);
    Disposer.register(parentDisposable, task::cancel);
  }

  private static Map<Path, Long> snapshot(Path root) {
    try (Stream<Path> files = Files.walk(root)) {
      return files.filter(Files::isRegularFile).collect(Collectors.toMap(p -> p, p -> p.toFile().lastModified()));
    }
    catch (IOException | UncheckedIOException e) {
      return new HashMap<>();
    }
  }

  public void fireEvents(List<VFileEvent> events) {
    for (AsyncFileListener listener : myListeners) {
      // Both calls come after the change is on disk; the platform calls prepareChange before
      // applying events to its VFS.
      AsyncFileListener.ChangeApplier applier = listener.prepareChange(events);
      if (applier != null) applier.afterVfsChange();
    }
  }
}
