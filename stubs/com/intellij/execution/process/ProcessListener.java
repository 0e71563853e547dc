// Stand-in for the host IDE (see README).
package com.intellij.execution.process;

public interface ProcessListener {
  default void startNotified(ProcessEvent event) {
  }

  default void processTerminated(ProcessEvent event) {
  }

  default void processNotStarted() {
  }
}
