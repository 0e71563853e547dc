// Stand-in for the host IDE (see README).
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.util.messages.Topic

interface CMakeWorkspaceListener {
  fun reloadingFinished(canceled: Boolean) {}

  companion object {
    @JvmField
    val TOPIC: Topic<CMakeWorkspaceListener> = Topic.create("CMakeWorkspace", CMakeWorkspaceListener::class.java)
  }
}
