// Stand-in for the host IDE (see README).
package com.intellij.execution.process;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProcessHandler {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private volatile boolean myTerminated;

  public void addProcessListener(ProcessListener listener) {
    myListeners.add(listener);
  }

  public void addProcessListener(ProcessListener listener, Disposable parentDisposable) {
    addProcessListener(listener);
    Disposer.register(parentDisposable, () -> myListeners.remove(listener));
  }

  public void startNotify() {
    myListeners.forEach(listener -> listener.startNotified(new ProcessEvent(this)));
  }

  /**
   * This takes no exit code, unlike IntelliJ's notifyProcessTerminated(int), whose event reports
   * one through getExitCode.
   */
  protected void notifyProcessTerminated() {
    myTerminated = true;
    myListeners.forEach(listener -> listener.processTerminated(new ProcessEvent(this)));
  }

  public boolean isProcessTerminated() {
    return myTerminated;
  }
}
