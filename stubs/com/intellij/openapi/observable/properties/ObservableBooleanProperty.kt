// Stand-in for the host IDE (see README).
package com.intellij.openapi.observable.properties

interface ObservableBooleanProperty {
  fun get(): Boolean

  fun afterChange(listener: (Boolean) -> Unit)
}
