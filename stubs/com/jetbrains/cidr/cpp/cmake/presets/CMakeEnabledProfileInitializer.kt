// Stand-in for the host IDE (see README): plain, only what the plug-in calls.
package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings

interface CMakeEnabledProfileInitializer {
  fun isEnabled(profile: CMakeSettings.Profile): Boolean

  fun isApplicable(project: Project): Boolean
}
