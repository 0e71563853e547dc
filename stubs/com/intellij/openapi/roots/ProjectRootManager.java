// Stand-in for the host IDE (see README).
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

/** Its file index: the files under the project folder are in the project. */
public class ProjectRootManager {
  private final Project myProject;

  public ProjectRootManager(Project project) {
    myProject = project;
  }

  public static ProjectRootManager getInstance(Project project) {
    return project.getService(ProjectRootManager.class);
  }

  public ProjectRootManager getFileIndex() {
    return this;
  }

  public boolean isInProject(VirtualFile file) {
    return file.toNioPath().startsWith(Path.of(myProject.getBasePath()));
  }
}
