// Stand-in for the host IDE (see README): plain, only what the plug-in calls.
package com.intellij.openapi.observable.properties

interface ObservableBooleanProperty {
  fun get(): Boolean

  fun afterChange(listener: (Boolean) -> Unit)
}
