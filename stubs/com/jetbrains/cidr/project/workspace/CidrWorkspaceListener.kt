// Stand-in for the host IDE (see README).
package com.jetbrains.cidr.project.workspace

import com.intellij.util.messages.Topic

interface CidrWorkspaceListener {
  fun initialized(workspace: CidrWorkspace) {}

  companion object {
    @JvmField
    val TOPIC: Topic<CidrWorkspaceListener> = Topic.create("CidrWorkspace", CidrWorkspaceListener::class.java)
  }
}
