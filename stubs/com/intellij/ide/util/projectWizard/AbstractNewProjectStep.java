// Stand-in for the host IDE (see README): plain, only what the plug-in calls.
package com.intellij.ide.util.projectWizard;

import com.intellij.platform.ProjectGeneratorPeer;

public class AbstractNewProjectStep {
  public abstract static class AbstractCallback<T> {
    public abstract void consume(ProjectSettingsStepBase<T> settings, ProjectGeneratorPeer<T> projectGeneratorPeer);
  }
}
