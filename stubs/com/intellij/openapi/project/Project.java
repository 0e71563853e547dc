// Stand-in for the host IDE (see README).
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.util.messages.MessageBus;

import java.nio.file.Path;

/** A folder opened as a project, with its services and message bus. */
public class Project extends ComponentManager {
  private final Path myBasePath;
  private final MessageBus myMessageBus = new MessageBus(this);

  public Project(Path basePath) {
    myBasePath = basePath;
  }

  public String getName() {
    return myBasePath.getFileName().toString();
  }

  public String getBasePath() {
    return myBasePath.toString();
  }

  public MessageBus getMessageBus() {
    return myMessageBus;
  }
}
