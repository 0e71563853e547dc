// Stand-in for the host IDE (see README).
package com.intellij.openapi.observable.properties

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class AtomicBooleanProperty(initial: Boolean) : ObservableBooleanProperty {
  private val value = AtomicBoolean(initial)
  private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

  override fun get(): Boolean = value.get()

  fun set(newValue: Boolean) {
    if (value.getAndSet(newValue) != newValue) listeners.forEach { it(newValue) }
  }

  override fun afterChange(listener: (Boolean) -> Unit) {
    listeners += listener
  }
}
