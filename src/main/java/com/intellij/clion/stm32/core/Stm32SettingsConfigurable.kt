/*
 * A settings page for the STM32CubeMX executable path and the STM32CubeCLT folder, backed by the
 * application-level Stm32SettingsState. createComponent builds a grid with one row per tool: a
 * label, a text field and a browse button. A red error label sits on the row below and is
 * revalidated on every edit. reset copies the stored values into the fields, apply writes them
 * back, and isModified compares the two, treating a null stored value as empty text.
 */
package com.intellij.clion.stm32.core

import com.intellij.facet.ui.ValidationResult
import com.intellij.openapi.options.Configurable
import java.awt.Color
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import java.awt.Insets
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JFileChooser
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextField
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

class Stm32SettingsConfigurable : Configurable {
  private val cubeMx = JTextField(40)
  private val cubeClt = JTextField(40)
  /**
   * This is read again on each access, so the page always works on the current state object, even
   * after loadState replaces it.
   */
  private val state get() = Stm32SettingsState.getInstance().state

  override fun getDisplayName(): String = Stm32Bundle.message("settings.display.name")

  override fun createComponent(): JComponent {
    val panel = JPanel(GridBagLayout())
    panel.addRow(0, "stm32cubemx", cubeMx, JFileChooser.FILES_ONLY, ::validateStm32CubeMx)
    // Rows are two apart because addRow also uses row y + 1 for the error label, and the filler
    // panel then takes row 4.
    panel.addRow(2, "stm32cubeclt", cubeClt, JFileChooser.DIRECTORIES_ONLY, ::validateStm32CubeClt)
    // Takes the spare height so the rows stay at the top.
    panel.add(JPanel(), at(0, 4).apply { weighty = 1.0 })
    // The document listeners are already attached, so filling the fields here also revalidates
    // them and updates both error labels.
    reset()
    return panel
  }

  private fun at(x: Int, y: Int) = GridBagConstraints().apply {
    gridx = x
    gridy = y
    anchor = GridBagConstraints.WEST
    insets = Insets(2, 4, 2, 4)
  }

  private fun JPanel.addRow(y: Int, key: String, field: JTextField, mode: Int, validate: (String) -> ValidationResult) {
    val error = JLabel().apply { foreground = Color.RED }
    val browse = JButton("...")
    browse.addActionListener {
      val chooser = JFileChooser(field.text).apply { fileSelectionMode = mode }
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        field.text = chooser.selectedFile.path
      }
    }
    // A valid path clears the label; otherwise the validator's message is shown, for example
    // validation.no.path for blank text.
    val check = { error.text = validate(field.text).let { if (it.isOk) "" else it.errorMessage } }
    field.document.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = check()
      override fun removeUpdate(e: DocumentEvent) = check()
      override fun changedUpdate(e: DocumentEvent) = check()
    })
    check()
    add(JLabel(Stm32Bundle.message(key) + ":"), at(0, y))
    add(field, at(1, y).apply { weightx = 1.0; fill = GridBagConstraints.HORIZONTAL })
    add(browse, at(2, y))
    add(error, at(1, y + 1))
  }

  override fun isModified(): Boolean =
    cubeMx.text != state.cubeMxLocation.orEmpty() || cubeClt.text != state.cubeCltLocation.orEmpty()

  override fun apply() {
    state.cubeMxLocation = cubeMx.text
    state.cubeCltLocation = cubeClt.text
  }

  override fun reset() {
    cubeMx.text = state.cubeMxLocation.orEmpty()
    cubeClt.text = state.cubeCltLocation.orEmpty()
  }
}
