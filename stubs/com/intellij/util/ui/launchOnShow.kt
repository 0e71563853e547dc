// Stand-in for the host IDE (see README).
package com.intellij.util.ui

import com.intellij.openapi.application.EDT
import java.awt.event.HierarchyEvent
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/** Runs the block on the EDT while the component is showing; it is cancelled when it is hidden. */
fun JComponent.launchOnShow(debugName: String, block: suspend CoroutineScope.() -> Unit): Job {
  val scope = CoroutineScope(SupervisorJob() + Dispatchers.EDT + CoroutineName(debugName))
  var job: Job? = null
  fun update() {
    if (isShowing && job == null) job = scope.launch(block = block)
    if (!isShowing) job = job?.let { it.cancel(); null }
  }
  addHierarchyListener { if (it.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) update() }
  update()
  return scope.coroutineContext.job
}
