// Stand-in for the host IDE (see README).
package com.intellij.execution.process;

public class ProcessEvent {
  private final ProcessHandler myHandler;
  private final int myExitCode;

  public ProcessEvent(ProcessHandler handler, int exitCode) {
    myHandler = handler;
    myExitCode = exitCode;
  }

  public ProcessHandler getProcessHandler() {
    return myHandler;
  }

  public int getExitCode() {
    return myExitCode;
  }
}
