/*
 * Runs a new-project wizard step that reports whether the STM32CubeMX and STM32CubeCLT tools are
 * valid and whether the chosen location holds an .ioc file, and lets the user launch CubeMX. Each
 * checkValid call emits into a one-slot shared flow. A coroutine started when the panel is shown
 * collects the latest emission, reruns the three checks on the IO dispatcher and writes observable
 * boolean properties; icons, the warning row and the launch button are bound to those properties.
 * When a tool check fails, an empty setting is filled with an auto-detected path, and a successful
 * fill triggers one more check.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.clion.stm32.core.Stm32Bundle
import com.intellij.clion.stm32.core.Stm32SettingsConfigurable
import com.intellij.clion.stm32.core.Stm32SettingsState
import com.intellij.clion.stm32.core.detectSTM32CubeCLT
import com.intellij.clion.stm32.core.detectSTM32CubeMX
import com.intellij.clion.stm32.core.validateStm32CubeClt
import com.intellij.clion.stm32.core.validateStm32CubeMx
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.icons.AllIcons
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.observable.properties.ObservableBooleanProperty
import com.intellij.openapi.observable.util.and
import com.intellij.openapi.observable.util.not
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.util.Disposer
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.launchOnShow
import java.awt.event.HierarchyEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JPanel
import kotlin.io.path.isDirectory
import kotlin.io.path.listDirectoryEntries
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

class CMakeSTM32CubeMXProjectSettingsStep<T>(
  projectGenerator: DirectoryProjectGenerator<T>?,
  callback: AbstractNewProjectStep.AbstractCallback<T>?
) : ProjectSettingsStepBase<T>(projectGenerator, callback) {

  /**
   * These start as true, so the found state shows until the first check writes real results.
   */
  private val stm32CubeMXDetected = AtomicBooleanProperty(true)
  private val iocFound = AtomicBooleanProperty(true)
  private val cltFound = AtomicBooleanProperty(true)

  /**
   * With replay 1 and DROP_OLDEST, tryEmit never fails. Several requests collapse into the newest
   * one, and a collector that starts later still receives the last request.
   */
  private val flow: MutableSharedFlow<Unit> = MutableSharedFlow(
    replay = 1,
    extraBufferCapacity = 0,
    onBufferOverflow = BufferOverflow.DROP_OLDEST,
  )
  /**
   * Hierarchy events can fire many times, so this flag keeps the focus listener from being added
   * more than once.
   */
  private var hasWindowFocusListener = false

  /**
   * Set and cleared by the process listener callbacks in launchCubeMx. Through
   * cubeMxProcessHandler it reads null when no CubeMX process started here is running.
   */
  private val myCubeMxProcessHandler = AtomicReference<OSProcessHandler>()

  val cubeMxProcessHandler: OSProcessHandler?
    get() = myCubeMxProcessHandler.get()

  private val cubeMxRunning = AtomicBooleanProperty(false)

  /**
   * The returned value reflects only the base validation. The tool and .ioc checks run
   * asynchronously and update the UI later.
   */
  override fun checkValid(): Boolean {
    val baseValid = super.checkValid()
    flow.tryEmit(Unit)
    return baseValid
  }

  override fun onPanelSelected() {
    super.onPanelSelected()
    checkValid()
  }

  @RequiresEdt
  private fun tryAddWindowFocusListener() {
    if (hasWindowFocusListener) {
      return
    }

    // If the field is not yet in a window, this returns without setting the flag, so a later
    // parent change can retry.
    val window = UIUtil.getWindow(myLocationField) ?: return
    val listener = object : WindowAdapter() {
      override fun windowGainedFocus(e: WindowEvent) {
        checkValid()
      }
    }
    window.addWindowFocusListener(listener)
    // The removal is tied to this step's disposal, so the window does not keep a listener that
    // calls back into a disposed step.
    Disposer.register(this) {
      window.removeWindowFocusListener(listener)
    }
    hasWindowFocusListener = true
  }

  private suspend fun isCubeMxValid(): Boolean {
    val cubePath = Stm32SettingsState.getInstance().getOrDetectCubeMX() ?: return false
    return validateStm32CubeMx(cubePath.toString()).isOk
  }

  /**
   * Returns true when the location is not an existing directory, so the missing-.ioc warning
   * appears only for an existing folder. For example, an existing empty folder gives no *.ioc
   * entries, so the result is false and the warning shows.
   */
  private suspend fun validateIOC(baseDirPath: String): Boolean = withContext(Dispatchers.IO) {
    val baseDir = Paths.get(baseDirPath)
    if (!baseDir.isDirectory()) {
      // Nothing to look for when the location is not an existing directory
      return@withContext true
    }
    val entries = baseDir.listDirectoryEntries("*.ioc")
    return@withContext entries.isNotEmpty()
  }

  private suspend fun isCubeCltValid(): Boolean {
    val cubePath = Stm32SettingsState.getInstance().getOrDetectCubeCLT() ?: return false
    return validateStm32CubeClt(cubePath.toString()).isOk
  }

  /**
   * Fills an empty setting with the detected path.
   * Returns true only if the property was updated.
   */
  private suspend fun tryDetect(property: KMutableProperty0<String?>, detect: suspend () -> Path?): Boolean {
    // Reading first skips detection entirely when the user already has a value.
    val oldValue = readAction { property.get() }
    if (!oldValue.isNullOrBlank()) {
      // Do not modify origin value
      return false
    }
    val newValue = detect()
    if (newValue == null) {
      // detect fail
      return false
    }
    // Detection ran outside any lock, so the value is checked again under the write action before
    // it is overwritten.
    return edtWriteAction {
      if (property.get().isNullOrBlank()) {
        property.set(newValue.toString())
        return@edtWriteAction true
      }

      false // cancel detection, user has modified the property in the meantime
    }
  }

  override fun createPanel(): JPanel? {
    val panel = super.createPanel().apply {
      // A PARENT_CHANGED event means the panel was attached to a container, which is when a window
      // may first be reachable.
      addHierarchyListener {
        if ((it.id == HierarchyEvent.HIERARCHY_CHANGED)
            && (it.changeFlags and HierarchyEvent.PARENT_CHANGED.toLong()) != 0L) {
          tryAddWindowFocusListener()
        }
      }
    }
    // Collection runs only while the panel is showing.
    panel.launchOnShow("STM32CubeMX-New-Project-Wizard-Warnings") {
      // collectLatest cancels a check that is still running when a newer request arrives, so only
      // the newest location and settings decide the result.
      flow.collectLatest {
        val baseDirPath = myLocationField.text.trim()
        withContext(Dispatchers.IO) {
          stm32CubeMXDetected.set(isCubeMxValid())
          iocFound.set(validateIOC(baseDirPath))
          cltFound.set(isCubeCltValid())
        }
        val settings = Stm32SettingsState.getInstance()
        var tryDetectResult = false
        if (!stm32CubeMXDetected.get()) {
          // The infix or evaluates both operands, so the CLT detection still runs even after a
          // successful CubeMX detection.
          tryDetectResult = tryDetectResult or tryDetect(settings.state::cubeMxLocation, ::detectSTM32CubeMX)
        }
        if (!cltFound.get()) {
          tryDetectResult = tryDetectResult or tryDetect(settings.state::cubeCltLocation, ::detectSTM32CubeCLT)
        }
        if (tryDetectResult) {
          // This re-emits into the flow, and the collector picks it up after this block ends. It
          // does not loop: the filled settings are no longer blank, so the next tryDetect calls
          // return false.
          checkValid() // Detect success, check again
        }
      }
    }
    return panel
  }

  /**
   * Both icons are bound to the same property with opposite conditions, so exactly one of them is
   * visible at a time.
   */
  private fun Row.togglingIcons(
    isValid: ObservableBooleanProperty,
    errorTooltip: String,
  ) {
    panel {
      row {
        icon(AllIcons.General.GreenCheckmark).visibleIf(isValid).applyToComponent {
          text = Stm32Bundle.message("tool.found")
        }
        icon(AllIcons.General.Warning).visibleIf(!isValid).applyToComponent {
          text = Stm32Bundle.message("tool.not.found")
          toolTipText = errorTooltip
        }
      }.layout(RowLayout.INDEPENDENT)
    }
  }

  private fun Panel.toolStatusWithEdit(
    labelText: @Nls(capitalization = Nls.Capitalization.Sentence) String,
    isValid: ObservableBooleanProperty,
    errorTooltip: String,
  ) {
    row {
      label(labelText)
      togglingIcons(isValid, errorTooltip)
      // The check is requested after the settings dialog call, so edited tool paths are validated
      // again.
      link(Stm32Bundle.message("link.label.edit")) {
        ShowSettingsUtil.getInstance().showSettingsDialog(null, Stm32SettingsConfigurable::class.java)
        checkValid()
      }
    }.layout(RowLayout.PARENT_GRID)
  }

  private fun Panel.toolControls() {
    panel {
      indent {
        toolStatusWithEdit(
          Stm32Bundle.message("stm32cubemx") + ":",
          stm32CubeMXDetected,
          Stm32Bundle.message("stm32cubemx.is.not.found"),
        )
        toolStatusWithEdit(
          Stm32Bundle.message("stm32cubeclt") + ":",
          cltFound,
          Stm32Bundle.message("stm32cubeclt.not.detected"),
        )
        row {
          button(Stm32Bundle.message("stm32cubemx.launch")) {
            launchCubeMx()
          }.enabledIf(stm32CubeMXDetected and !cubeMxRunning)
          bottomGap(BottomGap.SMALL)
        }
      }
    }
  }

  private fun launchCubeMx() {
    logStm32CubeMXLaunchedFromWizard()
    // The callbacks keep cubeMxRunning in step with the process. It becomes true on start and
    // false when the process fails to start or terminates, which re-enables the launch button.
    Stm32CubeMxRunner.getInstance().launchAsync(object : ProcessListener {
      override fun startNotified(event: ProcessEvent) {
        myCubeMxProcessHandler.set(event.processHandler as OSProcessHandler)
        cubeMxRunning.set(true)
      }

      override fun processNotStarted() {
        myCubeMxProcessHandler.set(null)
        cubeMxRunning.set(false)
      }

      override fun processTerminated(event: ProcessEvent) {
        myCubeMxProcessHandler.set(null)
        cubeMxRunning.set(false)
      }
    })
  }

  override fun createAdvancedSettings(): JPanel {
    return panel {
      row {
        text(Stm32Bundle.message("stm32.cube.mx.project.wizard.notice"))
      }
      toolControls()
      row {
        // Renders the Ctrl+C shortcut in the current keymap's notation for the instructional text.
        val keystrokeText = KeymapUtil.getKeystrokeText(KeymapUtil.getKeyStroke("control c"))
        text(Stm32Bundle.message("stm32.cube.mx.project.wizard.html", keystrokeText, Stm32Bundle.message("stm32.cube.mx.project.wizard.button")))
          .align(Align.FILL)
          .resizableColumn()
      }.resizableRow()
      panel {
        row {
          icon(AllIcons.General.Warning).applyToComponent {
            text = Stm32Bundle.message("file.extension.not.found", "ioc")
          }.gap(RightGap.SMALL)
          comment(Stm32Bundle.message("ioc.file.not.found.comment"))
        }.visibleIf(!iocFound)
        customize(UnscaledGaps(bottom = 6))
      }
    }.also {
      // The create button gets the same label that the instructional text refers to by name.
      @Suppress("DialogTitleCapitalization")
      myCreateButton.text = Stm32Bundle.message("stm32.cube.mx.project.wizard.button")
    }
  }

  /**
   * Marks the step as usable while indexing is in progress.
   */
  override fun isDumbAware(): Boolean {
    return true
  }
}
