// Stand-in for the host IDE (see README).
package com.intellij.execution.configurations;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class GeneralCommandLine {
  private final List<String> myCommand = new ArrayList<>();
  private Path myWorkingDirectory;

  public GeneralCommandLine(String exePath) {
    myCommand.add(exePath);
  }

  public GeneralCommandLine withWorkingDirectory(Path workingDirectory) {
    myWorkingDirectory = workingDirectory;
    return this;
  }

  public GeneralCommandLine withParameters(String... parameters) {
    myCommand.addAll(List.of(parameters));
    return this;
  }

  public Process createProcess() throws IOException {
    // Output goes to this JVM's own streams here; IntelliJ's class keeps them as pipes.
    ProcessBuilder builder = new ProcessBuilder(myCommand).inheritIO();
    if (myWorkingDirectory != null) builder.directory(myWorkingDirectory.toFile());
    return builder.start();
  }
}
