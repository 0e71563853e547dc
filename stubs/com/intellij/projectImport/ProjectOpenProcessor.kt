// Stand-in for the host IDE (see README).
package com.intellij.projectImport

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

abstract class ProjectOpenProcessor {
  abstract fun getName(): String

  abstract fun getIcon(): Icon?

  abstract fun canOpenProject(file: VirtualFile): Boolean

  abstract suspend fun openProjectAsync(virtualFile: VirtualFile, projectOpenOptions: ProjectOpenOptions): Project?

  class ProjectOpenOptions(val projectToClose: Project? = null, val forceOpenInNewFrame: Boolean = false)
}
