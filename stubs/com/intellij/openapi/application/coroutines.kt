// Stand-in for the host IDE (see README).
package com.intellij.openapi.application

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext

val Dispatchers.EDT: CoroutineContext
  get() = Dispatchers.Swing

/**
 * Neither action takes a lock in this stub, unlike the IDE, where readAction holds the read lock
 * and edtWriteAction the write lock.
 */
suspend fun <T> readAction(action: () -> T): T = action()

suspend fun <T> edtWriteAction(action: () -> T): T = withContext(Dispatchers.EDT) { action() }
