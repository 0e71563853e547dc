// Stand-in for the host IDE (see README).
package com.intellij.openapi.actionSystem;

public class DataKey<T> {
  private final String myName;

  private DataKey(String name) {
    myName = name;
  }

  public static <T> DataKey<T> create(String name) {
    return new DataKey<>(name);
  }

  public String getName() {
    return myName;
  }
}
