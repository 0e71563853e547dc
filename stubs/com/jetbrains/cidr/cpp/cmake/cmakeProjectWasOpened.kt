// Stand-in for the host IDE (see README).
package com.jetbrains.cidr.cpp.cmake

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

fun cmakeProjectWasOpened(project: Project): Boolean = CMakeWorkspace.getInstance(project).isInitialized
