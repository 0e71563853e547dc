// Stand-in for the host IDE (see README).
package com.intellij.openapi.components;

/** The host loads the String properties of the state when it creates the service and saves them on exit. */
public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);
}
