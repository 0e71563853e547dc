package com.intellij.clion.stm32.core

import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import javax.swing.SwingUtilities

object Stm32Messages {
  // Callers may be on background threads, so the dialog is shown on the UI thread.
  @JvmStatic
  fun showErrorMessage(project: Project?, message: String, title: String) {
    SwingUtilities.invokeLater { Messages.showErrorDialog(project, message, title) }
  }

  @JvmStatic
  fun openHelp() {
    HelpManager.getInstance().invokeHelp("stm32cubemx.projects")
  }
}
