package com.intellij.clion.stm32.cubemx

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.presets.CMakeEnabledProfileInitializer

/**
 * Enables the preset-based debug profile of CubeMX projects.
 */
internal class CMakeSTM32CubeMXEnabledProfileInitializer : CMakeEnabledProfileInitializer {
  /**
   * Kotlin's && binds tighter than ||, so a profile named exactly "Debug - Debug" is enabled
   * whatever its build options are.
   */
  override fun isEnabled(profile: CMakeSettings.Profile): Boolean {
    // only profiles coming from presets are considered
    if (!profile.fromPreset) return false
    // either the "Debug - Debug" preset profile, or a debug profile built with a preset
    return profile.name.equals("Debug - Debug") || profile.name.contains("debug", ignoreCase = true) && profile.buildOptions?.contains("--preset") == true
  }

  override fun isApplicable(project: Project): Boolean {
    // it's a CubeMX project - can be configured
    if (!isCubeMXProject(project)) return false
    // Uses the manager's project directory if set, otherwise the guessed one. If both are null,
    // the project is not applicable.
    val projectDir = project.service<CubeMXManager>()
                        .projectDir
                      ?: ProjectUtil.guessProjectDir(project)
    // applicable only when CMakePresets.json exists as a file
    return projectDir?.findChild("CMakePresets.json")?.isDirectory == false
  }
}
