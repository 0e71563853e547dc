// Stand-in for the host IDE (see README).
package com.intellij.execution.process;

import com.intellij.execution.configurations.GeneralCommandLine;

import java.io.IOException;

/** Starts the command line's process at once; reports its end to onOSProcessTerminated and the listeners. */
public class OSProcessHandler extends ProcessHandler {
  private final Process myProcess;

  public OSProcessHandler(GeneralCommandLine commandLine) throws IOException {
    myProcess = commandLine.createProcess();
  }

  @Override
  public void startNotify() {
    super.startNotify();
    myProcess.onExit().thenAccept(process -> onOSProcessTerminated(process.exitValue()));
  }

  protected void onOSProcessTerminated(int exitCode) {
    notifyProcessTerminated();
  }

  public static class Silent extends OSProcessHandler {
    public Silent(GeneralCommandLine commandLine) throws IOException {
      super(commandLine);
    }
  }
}
