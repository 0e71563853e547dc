// Stand-in for the host IDE (see README).
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class OpenFileDescriptor(val project: Project, val file: VirtualFile)
