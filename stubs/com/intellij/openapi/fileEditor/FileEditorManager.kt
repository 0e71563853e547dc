// Stand-in for the host IDE (see README).
package com.intellij.openapi.fileEditor

import com.intellij.ide.plugins.PluginRegistry
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.IdeFrame
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JScrollPane
import javax.swing.JTextArea

/** Opens files in the editors of the registered providers that accept them, in the project's window. */
class FileEditorManager(private val project: Project) {
  val editors = CopyOnWriteArrayList<FileEditor>()
  var frame: IdeFrame? = null

  /**
   * focusEditor is ignored in this stub, unlike the IDE, which focuses the opened editor when it
   * is true.
   */
  fun openEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean): List<FileEditor> {
    val file = descriptor.file
    editors.filter { it.file == file }.ifEmpty { null }?.let { return it }
    val providers = PluginRegistry.extensions<FileEditorProvider>("com.intellij.fileEditorProvider").filter { it.accept(project, file) }
    if (providers.none { it.policy == FileEditorPolicy.HIDE_DEFAULT_EDITOR } && !file.isDirectory) {
      frame?.addTab(file.name, JScrollPane(JTextArea(Files.readString(file.toNioPath())).apply { isEditable = false }))
    }
    return providers.map { provider ->
      provider.createEditor(project, file).also {
        Disposer.register(project, it)
        editors += it
        frame?.addTab(file.name, it.component)
      }
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileEditorManager = project.service()
  }
}
