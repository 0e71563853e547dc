// Stand-in for the host IDE (see README).
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableBooleanProperty
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import java.awt.Component
import java.awt.FlowLayout
import java.awt.event.ActionEvent
import javax.swing.BoxLayout
import javax.swing.Icon
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.border.EmptyBorder

// Rows stacked top to bottom, cells left to right; visibleIf / enabledIf follow their properties.

enum class BottomGap(val size: Int) { SMALL(8) }

enum class RightGap { SMALL }

enum class RowLayout { INDEPENDENT, PARENT_GRID }

interface Align {
  companion object {
    val FILL = object : Align {}
  }
}

private fun follow(property: ObservableBooleanProperty, apply: (Boolean) -> Unit) {
  apply(property.get())
  property.afterChange { SwingUtilities.invokeLater { apply(property.get()) } }
}

fun panel(init: Panel.() -> Unit): JPanel = Panel().apply(init).component

class Panel internal constructor() {
  val component = JPanel().apply {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
    alignmentX = Component.LEFT_ALIGNMENT
  }

  fun row(init: Row.() -> Unit): Row = Row().apply(init).also { component.add(it.component) }

  fun panel(init: Panel.() -> Unit): Panel = Panel().apply(init).also { component.add(it.component) }

  fun indent(init: Panel.() -> Unit) {
    panel(init).component.border = EmptyBorder(0, 20, 0, 0)
  }

  fun customize(gaps: UnscaledGaps) {
    component.border = EmptyBorder(gaps.top, gaps.left, gaps.bottom, gaps.right)
  }
}

class Row internal constructor() {
  val component = JPanel(FlowLayout(FlowLayout.LEFT)).apply { alignmentX = Component.LEFT_ALIGNMENT }

  private fun <T : JComponent> cell(component: T): Cell<T> = Cell(component).also { this.component.add(component) }

  fun label(text: String) = cell(JLabel(text))

  fun icon(icon: Icon) = cell(JBLabel(icon))

  fun link(text: String, action: (ActionEvent) -> Unit) = cell(ActionLink(text) { action(it) })

  fun button(text: String, action: (ActionEvent) -> Unit) = cell(JButton(text).apply { addActionListener { action(it) } })

  fun text(text: String) = cell(JLabel("<html><div style='width:420px'>$text</div></html>"))

  fun comment(text: String) = cell(JLabel("<html><font color=gray>$text</font></html>"))

  fun panel(init: Panel.() -> Unit): Panel = Panel().apply(init).also { component.add(it.component) }

  /**
   * Ignored here; in the Kotlin UI DSL this sets how the row's cells line up with the parent grid.
   */
  fun layout(rowLayout: RowLayout): Row = this

  fun resizableRow(): Row = this

  fun bottomGap(gap: BottomGap): Row = apply { component.border = EmptyBorder(0, 0, gap.size, 0) }

  fun visibleIf(property: ObservableBooleanProperty): Row = apply { follow(property) { component.isVisible = it } }
}

class Cell<T : JComponent>(val component: T) {
  fun visibleIf(property: ObservableBooleanProperty): Cell<T> = apply { follow(property) { component.isVisible = it } }

  fun enabledIf(property: ObservableBooleanProperty): Cell<T> = apply { follow(property) { component.isEnabled = it } }

  fun applyToComponent(task: T.() -> Unit): Cell<T> = apply { component.task() }

  /**
   * align, resizableColumn and gap change nothing here, while the UI DSL uses them to size and
   * space the cell.
   */
  fun align(align: Align): Cell<T> = this

  fun resizableColumn(): Cell<T> = this

  fun gap(rightGap: RightGap): Cell<T> = this
}
