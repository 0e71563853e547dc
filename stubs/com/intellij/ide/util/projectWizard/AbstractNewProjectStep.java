// Stand-in for the host IDE (see README).
package com.intellij.ide.util.projectWizard;

import com.intellij.platform.ProjectGeneratorPeer;

public class AbstractNewProjectStep {
  public abstract static class AbstractCallback<T> {
    public abstract void consume(ProjectSettingsStepBase<T> settings, ProjectGeneratorPeer<T> projectGeneratorPeer);
  }
}
