// Stand-in for the host IDE (see README).
package com.intellij.openapi.actionSystem;

public interface DataSink {
  <T> void set(DataKey<T> key, T data);
}
