/*
 * Tests launching STM32CubeMX from the .ioc editor link and from the new-project wizard, with
 * stubs/bin/STM32CubeMX as the executable, and tests tool validation and settings. Tests that
 * launch it kill the process afterwards and wait for everything to re-enable.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.clion.stm32.core.*
import com.intellij.clion.stm32.core.Stm32Bundle.message
import com.intellij.ide.plugins.PluginRegistry
import com.intellij.ide.util.projectWizard.CustomStepProjectGenerator
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.components.service
import com.intellij.openapi.options.Configurable
import com.intellij.platform.DirectoryProjectGenerator
import java.nio.file.Path
import javax.swing.*
import kotlin.io.path.div
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class CubeMxToolTest {
  @Test fun openInCubeMxOnceWhileRunning() {
    // This setting is application-wide, so it stays set until a later test changes it on the
    // settings page.
    useStandIn()
    val d = folder("run", "run.ioc" to ioc("CMake"))
    val p = open(d)
    val ioc = vf(d / "run.ioc")
    val m = p.service<CubeMXManager>()
    val link: JButton = openEditor(p, d / "run.ioc").single().component.named("runStm32CubeMXLink")
    edt { link.doClick() }
    // While CubeMX runs, the link is disabled and relabelled, and the runner refuses this .ioc.
    waitUntil { !link.isEnabled && link.text == message("cube.mx.editor.opened") && m.isUtilityRunning &&
      !Stm32CubeMxRunner.isEnabledForFile(ioc) }
    // A second open while CubeMX is running must not start another process; this is checked after
    // a one-second wait by counting processes.
    Stm32CubeMxRunner.getInstance().openFileAsync(ioc, p)
    Thread.sleep(1000)
    assertEquals(1, cubeMx().size)
    killCubeMx()
    waitUntil { link.isEnabled && Stm32CubeMxRunner.isEnabledForFile(ioc) && !m.isUtilityRunning }
  }

  @Suppress("UNCHECKED_CAST")
  @Test fun wizardValidatesLaunchesAndHandsIocOver() {
    val g = PluginRegistry.extensions<DirectoryProjectGenerator<Any>>("com.intellij.directoryProjectGenerator").single()
    val d = folder("wiz", "CMakeLists.txt" to "project(x NONE)", "wiz.ioc" to ioc("CMake"))
    // A path with a space and a path with é both fail with the same message.
    assertEquals(message("validation.intl.characters"), g.validate("$d x").errorMessage)
    assertEquals(message("validation.intl.characters"), g.validate("/tmp/\u00e9").errorMessage)
    assertEquals(message("validation.missing.directory", "$d/no"), g.validate("$d/no").errorMessage)
    // The parent folder exists but has no CMakeLists.txt, so it fails the CMake-file check.
    assertEquals(message("validation.missing.cmake.file", "CMakeLists.txt", "${d.parent}"), g.validate("${d.parent}").errorMessage)
    assertTrue(g.validate("$d").isOk)

    useStandIn()
    val step = (g as CustomStepProjectGenerator<Any>).createStep(g, null) as CMakeSTM32CubeMXProjectSettingsStep<Any>
    val panel = step.createPanel()!!
    edt { panel.button(message("stm32cubemx.launch")).doClick() }
    // The launch button starts CubeMX in the background; a non-null handler shows it has started.
    waitUntil { step.cubeMxProcessHandler != null }
    assertTrue("clion.stm32 STM32CUBEMX_LAUNCHED_IN_WIZARD {}" in EventLogGroup.logged)
    // Create hands the step to its STM32CubeMXCallback
    edt { step.myLocationField.text = "$d"; panel.button(message("stm32.cube.mx.project.wizard.button")).doClick() }
    val ioc = vf(d / "wiz.ioc")
    // After Create, wiz.ioc stays locked while CubeMX runs, and the new-project event logs STM32F4
    // from the default MCU STM32F407VGTx.
    waitUntil { !Stm32CubeMxRunner.isEnabledForFile(ioc) && logged("wiz").any { "NEW_WIZARD_PROJECT {MCU_NAME=STM32F4}" in it } }
    killCubeMx()
    waitUntil { Stm32CubeMxRunner.isEnabledForFile(ioc) }
  }

  @Test fun toolValidationAndSettings() {
    // mx exists but is not executable, exe is made executable, and clt holds the compiler at the
    // path the CubeCLT validator needs.
    val d = folder("tools", "mx" to "", "exe" to "", "clt/GNU-tools-for-STM32/bin/arm-none-eabi-gcc" to "")
    (d / "exe").toFile().setExecutable(true)
    assertEquals(listOf(false, false, false, true), listOf("", "$d/no", "$d/mx", "$d/exe").map { validateStm32CubeMx(it).isOk })
    assertEquals(listOf(true, false), listOf("$d/clt", "$d").map { validateStm32CubeClt(it).isOk })
    // a location set on the settings page wins over detection, even when it is not valid
    val page = PluginRegistry.extensions<Configurable>("com.intellij.applicationConfigurable").single()
    // The first text field is the CubeMX one, because its row is added first.
    val field = page.createComponent().all().first { it is JTextField } as JTextField
    field.text = "$d/mx"
    page.apply()
    assertEquals(Path.of("$d/mx"), runBlocking { Stm32SettingsState.getInstance().getOrDetectCubeMX() })
    // with none set nor found, opening and launching show the not-found error
    field.text = ""
    page.apply()
    val (stderr, err) = System.err to java.io.ByteArrayOutputStream()
    System.setErr(java.io.PrintStream(err, true))
    val nf = folder("nf", "nf.ioc" to ioc("CMake"))
    val p = open(nf)
    runBlocking { Stm32CubeMxRunner.getInstance().run { openFile(vf(nf / "nf.ioc"), p); launch() } }
    // Three parts after splitting means the not-found message appeared twice, once for openFile
    // and once for launch.
    waitUntil { err.toString().split(message("stm32cubemx.is.not.found")).size == 3 }
    System.setErr(stderr)
  }
}
