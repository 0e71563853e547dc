// Stand-in for the host IDE (see README).
package com.intellij.internal.statistic.eventLog.events

open class EventField<T>(val name: String) {
  open fun describe(value: T): Any? = value
}

class StringEventField(name: String, private val allowedValues: List<String>) : EventField<String?>(name) {
  override fun describe(value: String?): Any? = if (value == null || value in allowedValues) value else "validation.unmatched_rule"
}

object EventFields {
  fun String(name: String, allowedValues: List<String>): StringEventField = StringEventField(name, allowedValues)

  fun Boolean(name: String): EventField<Boolean> = EventField(name)
}
