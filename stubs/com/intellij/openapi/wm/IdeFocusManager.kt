// Stand-in for the host IDE (see README).
package com.intellij.openapi.wm

class IdeFocusManager {
  var lastFocusedFrame: IdeFrame? = null

  companion object {
    private val instance = IdeFocusManager()

    @JvmStatic
    fun getGlobalInstance(): IdeFocusManager = instance
  }
}
