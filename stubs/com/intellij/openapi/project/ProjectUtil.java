// Stand-in for the host IDE (see README).
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

public final class ProjectUtil {
  public static VirtualFile guessProjectDir(Project project) {
    // This stub looks only at the base path; the platform's guessProjectDir also consults module
    // content roots.
    return LocalFileSystem.getInstance().findFileByNioFile(Path.of(project.getBasePath()));
  }
}
