// Stand-in for the host IDE (see README).
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> ourChildren = new IdentityHashMap<>();

  public static void register(Disposable parent, Disposable child) {
    synchronized (ourChildren) {
      ourChildren.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
    }
  }

  /** Disposes the children of the disposable, the last registered first, then the disposable itself. */
  public static void dispose(Disposable disposable) {
    List<Disposable> children;
    synchronized (ourChildren) {
      children = ourChildren.remove(disposable);
    }
    for (int i = children == null ? -1 : children.size() - 1; i >= 0; i--) {
      dispose(children.get(i));
    }
    disposable.dispose();
  }
}
