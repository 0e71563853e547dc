// Stand-in for the host IDE (see README): its start.
package com.intellij.idea

import com.intellij.ide.impl.ProjectUtil
import com.intellij.ide.plugins.PluginRegistry
import com.intellij.ide.util.projectWizard.CustomStepProjectGenerator
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.projectImport.ProjectOpenProcessor
import java.nio.file.Path
import javax.swing.JFrame
import javax.swing.SwingUtilities
import kotlinx.coroutines.runBlocking

/** `<path to an .ioc or a folder>` opens it; `--new-project [folder]` shows the New Project page. */
fun main(args: Array<String>) {
  val arg = args.firstOrNull() ?: return println("usage: <path to an .ioc or a folder> | --new-project [folder]")
  if (arg == "--new-project") return SwingUtilities.invokeLater { showNewProjectPage(args.getOrNull(1)) }
  val path = Path.of(arg).toAbsolutePath()
  val file = LocalFileSystem.getInstance().findFileByNioFile(path) ?: return println("not found: $path")
  val processor = PluginRegistry.extensions<ProjectOpenProcessor>("com.intellij.projectOpenProcessor").firstOrNull { it.canOpenProject(file) }
  runBlocking {
    processor?.openProjectAsync(file, ProjectOpenProcessor.ProjectOpenOptions()) ?: ProjectUtil.openOrImport(path, null, false)
  }
}

@Suppress("UNCHECKED_CAST")
private fun showNewProjectPage(location: String?) {
  val generator = PluginRegistry.extensions<DirectoryProjectGenerator<Any>>("com.intellij.directoryProjectGenerator").first()
  // createStep gets a null callback here; the IDE's New Project dialog passes a real one, and
  // shows the step inside that dialog rather than in a plain frame.
  val step = (generator as CustomStepProjectGenerator<Any>).createStep(generator, null) as ProjectSettingsStepBase<Any>
  JFrame("New Project: ${generator.name}").apply {
    contentPane = step.createPanel()
    defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
    pack()
    isVisible = true
  }
  if (location != null) step.myLocationField.text = Path.of(location).toAbsolutePath().toString()
  step.onPanelSelected()
}
