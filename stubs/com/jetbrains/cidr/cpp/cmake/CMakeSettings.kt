// Stand-in for the host IDE (see README): plain, only what the plug-in calls.
package com.jetbrains.cidr.cpp.cmake

class CMakeSettings {
  data class Profile(val name: String, val buildOptions: String? = null, val fromPreset: Boolean = false)
}
