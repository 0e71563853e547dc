// Stand-in for the host IDE (see README).
package com.jetbrains.cidr.project.workspace

import com.intellij.openapi.project.Project

abstract class CidrWorkspace(val project: Project)
