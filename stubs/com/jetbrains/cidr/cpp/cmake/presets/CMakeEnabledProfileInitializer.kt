// Stand-in for the host IDE (see README).
package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings

interface CMakeEnabledProfileInitializer {
  fun isEnabled(profile: CMakeSettings.Profile): Boolean

  fun isApplicable(project: Project): Boolean
}
