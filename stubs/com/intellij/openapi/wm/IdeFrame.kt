// Stand-in for the host IDE (see README).
package com.intellij.openapi.wm

import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.DefaultListCellRenderer
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JList
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTabbedPane

/** A project's window: the files of its folder (double-click opens one) beside the open editors. */
class IdeFrame(val project: Project) : JFrame(project.name) {
  private val tabs = JTabbedPane()

  init {
    val files = JList(ProjectUtil.guessProjectDir(project)?.children ?: emptyArray())
    files.cellRenderer = object : DefaultListCellRenderer() {
      override fun getListCellRendererComponent(list: JList<*>?, value: Any?, index: Int, selected: Boolean, focus: Boolean): Component =
        super.getListCellRendererComponent(list, (value as VirtualFile).name, index, selected, focus)
    }
    files.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (e.clickCount == 2 && files.selectedValue != null) {
          FileEditorManager.getInstance(project).openEditor(OpenFileDescriptor(project, files.selectedValue), true)
        }
      }
    })
    contentPane.add(JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(files), tabs))
    defaultCloseOperation = DISPOSE_ON_CLOSE
    addWindowListener(object : WindowAdapter() {
      override fun windowActivated(e: WindowEvent) {
        IdeFocusManager.getGlobalInstance().lastFocusedFrame = this@IdeFrame
      }

      // Closing the window disposes the project directly; in the platform, ProjectManager closes a
      // project and then disposes it.
      override fun windowClosed(e: WindowEvent) = Disposer.dispose(project)
    })
    setSize(900, 600)
    isVisible = true
    IdeFocusManager.getGlobalInstance().lastFocusedFrame = this
  }

  fun addTab(title: String, component: JComponent) {
    tabs.addTab(title, component)
    tabs.selectedComponent = component
  }
}
