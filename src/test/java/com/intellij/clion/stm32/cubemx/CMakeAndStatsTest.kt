/*
 * Integration tests for the CMake profile initializer the plugin registers and for its statistics
 * events. They open real temporary projects and poll EventLogGroup.logged, whose entries read as
 * group, event, fields and the project name in brackets.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.ide.plugins.PluginRegistry
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.components.service
import com.jetbrains.cidr.cpp.cmake.CMakeSettings.Profile
import com.jetbrains.cidr.cpp.cmake.presets.CMakeEnabledProfileInitializer
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import kotlin.io.path.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class CMakeAndStatsTest {
  @Test fun presetDebugProfileInitializer() {
    val pi = PluginRegistry.extensions<CMakeEnabledProfileInitializer>("cidr.cpp.cmake.enabledProfileInitializer").single()
    // Results pair with the four profiles in order: "Debug" with no preset options gives false,
    // and "Debug - Debug" gives true only when built with the third argument true.
    assertEquals(listOf(true, true, false, false), listOf(Profile("Debug - Debug", null, true),
      Profile("debug", "--preset debug", true), Profile("Debug", null, true), Profile("Debug - Debug")).map(pi::isEnabled))
    assertTrue(pi.isApplicable(open("pre", "pre.ioc" to "", "CMakePresets.json" to "{}")))
    // A CMakePresets.json that is a folder does not count, so the initializer does not apply.
    assertFalse(pi.isApplicable(open("predir", "predir.ioc" to "", "CMakePresets.json/x" to "")))
  }

  @Test fun logsOpenedProjectWithMulticontextAfterCMakeReload() {
    val d = folder("mc", "mc.ioc" to ioc("CMake", mcu = "STM32H747XIHx"), "CMakeLists.txt" to
      "cmake_minimum_required(VERSION 3.16)\nproject(x NONE)\nset(ST_MULTICONTEXT DUAL_CORE CACHE STRING \"\")")
    val p = open(d)
    openEditor(p, d / "mc.ioc")
    // the reload that opening starts may end before the .ioc is parsed: then the next one logs
    waitUntil(60) { p.service<CubeMXManager>().targetMCU != null && (d / "cmake-build-debug/CMakeCache.txt").exists() &&
      ProcessHandle.current().descendants().noneMatch { "cmake" in "${it.info().command()}" } }
    // This reload runs once CMake has finished and the MCU is known, so it is the one expected to
    // log.
    CMakeWorkspace.getInstance(p).scheduleReload()
    val line = "clion.stm32 STM32CUBEMX_PROJECT_OPENED {MCU_NAME=STM32H7, MULTICONTEXT=DUAL_CORE, LEGACY=false} [mc]"
    waitUntil(60) { line in EventLogGroup.logged }
  }

  @Test fun mcuFamiliesAsLogged() {
    val p = open("stats")
    // stm32l4r5zi logs STM32L4R, STM32L476 logs STM32L4 and XYZ logs UNKNOWN.
    for (mcu in listOf("stm32l4r5zi", "STM32L476", "XYZ")) logStm32CubeMXProjectUpdate(p, mcu, false)
    logNewStm32CubeMXProject(p)
    val u = "STM32CUBEMX_PROJECT_UPDATE {MCU_NAME="
    assertEquals(listOf("${u}STM32L4R, AUTOMATIC=false}", "${u}STM32L4, AUTOMATIC=false}", "${u}UNKNOWN, AUTOMATIC=false}",
      "STM32CUBEMX_NEW_WIZARD_PROJECT {MCU_NAME=UNKNOWN}").map { "clion.stm32 $it [stats]" }, logged("stats"))
  }
}
