// Stand-in for the host IDE (see README).
package com.intellij.openapi.diagnostic;

/** Prints to the console. */
public class Logger {
  private final String myName;

  private Logger(String name) {
    myName = name;
  }

  public static Logger getInstance(Class<?> cls) {
    return new Logger(cls.getSimpleName());
  }

  public void info(String message) {
    System.err.println("INFO [" + myName + "] " + message);
  }

  public void warn(String message) {
    System.err.println("WARN [" + myName + "] " + message);
  }

  public void warn(Throwable t) {
    warn(String.valueOf(t));
  }
}
