// Stand-in for the host IDE (see README): plain, only what the plug-in calls.
package com.jetbrains.cidr.project.workspace

import com.intellij.openapi.project.Project

abstract class CidrWorkspace(val project: Project)
