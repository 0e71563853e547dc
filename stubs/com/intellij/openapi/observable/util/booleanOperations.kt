// Stand-in for the host IDE (see README).
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableBooleanProperty

private class DerivedBooleanProperty(val sources: List<ObservableBooleanProperty>, val compute: () -> Boolean) : ObservableBooleanProperty {
  override fun get(): Boolean = compute()

  override fun afterChange(listener: (Boolean) -> Unit) = sources.forEach { it.afterChange { listener(get()) } }
}

infix fun ObservableBooleanProperty.and(other: ObservableBooleanProperty): ObservableBooleanProperty =
  DerivedBooleanProperty(listOf(this, other)) { get() && other.get() }

operator fun ObservableBooleanProperty.not(): ObservableBooleanProperty = DerivedBooleanProperty(listOf(this)) { !get() }
