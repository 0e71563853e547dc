/*
 * Lets the IDE open a project by choosing a CubeMX .ioc file. Any file with that extension is
 * accepted. Its containing directory is opened or imported as the project, and the chosen .ioc
 * file is then shown in an editor of that project.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.clion.stm32.core.Stm32Bundle
import com.intellij.clion.stm32.core.icons.ClionStm32CoreIcons
import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.projectImport.ProjectOpenProcessor
import javax.swing.Icon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CubeMXOpenProcessor : ProjectOpenProcessor() {

  private val name: String = Stm32Bundle.message("stm32cubemx")
  private val icon: Icon = ClionStm32CoreIcons.IOCFileType

  override fun getName(): String = name
  override fun getIcon(): Icon = icon

  override fun canOpenProject(file: VirtualFile): Boolean {
    return FileUtilRt.extensionEquals(file.name, "ioc")
  }

  override suspend fun openProjectAsync(virtualFile: VirtualFile, projectOpenOptions: ProjectOpenProcessor.ProjectOpenOptions): Project? {
    // The project root is the directory holding the .ioc, not the file itself.
    val path = virtualFile.parent.path
    val project = ProjectUtil.openOrImport(
      path, projectOpenOptions.projectToClose,
      projectOpenOptions.forceOpenInNewFrame
    )

    // If no project was opened, return null without opening an editor.
    if (project == null) {
      return null
    }

    // Editor calls must run on the EDT; passing true also focuses the new editor.
    withContext(Dispatchers.EDT) {
      val descriptor = OpenFileDescriptor(project, virtualFile)
      FileEditorManager.getInstance(project).openEditor(descriptor, true)
    }
    return project
  }
}
