// Stand-in for the host IDE (see README): plain, only what the plug-in calls.
package com.jetbrains.cidr.cpp.cmake

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace

fun cmakeProjectWasOpened(project: Project): Boolean = CMakeWorkspace.getInstance(project).isInitialized
