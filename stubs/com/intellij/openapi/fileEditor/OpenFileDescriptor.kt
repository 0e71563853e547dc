// Stand-in for the host IDE (see README): plain, only what the plug-in calls.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class OpenFileDescriptor(val project: Project, val file: VirtualFile)
