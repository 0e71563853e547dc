// Stand-in for the host IDE (see README).
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

/** A Disposable that is disposed when the scope ends. */
fun CoroutineScope.asDisposable(): Disposable {
  val disposable = Disposable {}
  coroutineContext.job.invokeOnCompletion { Disposer.dispose(disposable) }
  return disposable
}
