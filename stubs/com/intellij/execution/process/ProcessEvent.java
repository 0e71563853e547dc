// Stand-in for the host IDE (see README).
package com.intellij.execution.process;

public class ProcessEvent {
  private final ProcessHandler myHandler;

  public ProcessEvent(ProcessHandler handler) {
    myHandler = handler;
  }

  public ProcessHandler getProcessHandler() {
    return myHandler;
  }
}
