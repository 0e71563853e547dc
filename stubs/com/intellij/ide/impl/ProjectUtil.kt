// Stand-in for the host IDE (see README).
package com.intellij.ide.impl

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.wm.IdeFrame
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import java.awt.GraphicsEnvironment
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import javax.swing.SwingUtilities

/** Opens the folder (of a file: its folder) as a project, once; a folder with CMakeLists.txt as a CMake project. */
object ProjectUtil {
  private val openProjects = ConcurrentHashMap<Path, Project>()

  @JvmStatic
  fun openOrImport(path: String, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project? =
    openOrImport(Path.of(path), projectToClose, forceOpenInNewFrame)

  /**
   * projectToClose and forceOpenInNewFrame are ignored in this stub, unlike the IDE, where they
   * decide whether the current project closes and which frame is used.
   */
  @JvmStatic
  fun openOrImport(file: Path, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project? {
    val dir = (if (Files.isDirectory(file)) file else file.toAbsolutePath().parent).toAbsolutePath().normalize()
    if (!Files.isDirectory(dir)) return null
    openProjects[dir]?.let { return it }
    val project = Project(dir)
    openProjects[dir] = project
    Disposer.register(project) { openProjects.remove(dir) }
    VirtualFileManager.getInstance().watch(dir, project)
    if (!GraphicsEnvironment.isHeadless()) {
      val showFrame = Runnable { FileEditorManager.getInstance(project).frame = IdeFrame(project) }
      if (SwingUtilities.isEventDispatchThread()) showFrame.run() else SwingUtilities.invokeAndWait(showFrame)
    }
    if (Files.exists(dir.resolve("CMakeLists.txt"))) CMakeWorkspace.getInstance(project).load()
    return project
  }
}
