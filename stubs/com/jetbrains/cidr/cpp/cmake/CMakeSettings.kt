// Stand-in for the host IDE (see README).
package com.jetbrains.cidr.cpp.cmake

class CMakeSettings {
  data class Profile(val name: String, val buildOptions: String? = null, val fromPreset: Boolean = false)
}
