// Stand-in for the host IDE (see README): plain, only what the plug-in calls.
package com.intellij.openapi.actionSystem;

public interface DataSink {
  <T> void set(DataKey<T> key, T data);
}
