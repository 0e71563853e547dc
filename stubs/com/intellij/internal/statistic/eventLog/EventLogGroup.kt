// Stand-in for the host IDE (see README).
package com.intellij.internal.statistic.eventLog

import com.intellij.ide.plugins.PluginRegistry
import com.intellij.internal.statistic.eventLog.events.EventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

/** Events are printed, and kept in [logged], when a registered collector hands their group in. */
class EventLogGroup(val id: String, val version: Int) {
  fun registerEvent(eventId: String) = EventId(this, eventId)

  fun <T> registerEvent(eventId: String, field: EventField<T>) = EventId1(this, eventId, field)

  fun <T1, T2> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>) =
    EventId2(this, eventId, field1, field2)

  fun <T1, T2, T3> registerEvent(eventId: String, field1: EventField<T1>, field2: EventField<T2>, field3: EventField<T3>) =
    EventId3(this, eventId, field1, field2, field3)

  internal fun log(eventId: String, project: Project?, data: Map<String, Any?>) {
    val collected = PluginRegistry.extensions<CounterUsagesCollector>("com.intellij.statistics.counterUsagesCollector")
    if (collected.none { it.getGroup() === this }) return
    // Unlike the platform, which writes events to its feature usage statistics log, this stub
    // prints each accepted event as one line, such as "group event {field=value} [project]", and
    // appends it to logged.
    val line = "$id $eventId $data" + (project?.let { " [${it.name}]" } ?: "")
    println("statistics: $line")
    logged += line
  }

  companion object {
    @JvmField
    val logged = CopyOnWriteArrayList<String>()
  }
}

class EventId(private val group: EventLogGroup, private val eventId: String) {
  fun log() = group.log(eventId, null, emptyMap())
}

class EventId1<T>(private val group: EventLogGroup, private val eventId: String, private val field: EventField<T>) {
  fun log(project: Project?, value: T) = group.log(eventId, project, mapOf(field.name to field.describe(value)))
}

class EventId2<T1, T2>(
  private val group: EventLogGroup, private val eventId: String, private val field1: EventField<T1>, private val field2: EventField<T2>,
) {
  fun log(project: Project?, value1: T1, value2: T2) =
    group.log(eventId, project, mapOf(field1.name to field1.describe(value1), field2.name to field2.describe(value2)))
}

class EventId3<T1, T2, T3>(
  private val group: EventLogGroup, private val eventId: String,
  private val field1: EventField<T1>, private val field2: EventField<T2>, private val field3: EventField<T3>,
) {
  fun log(project: Project?, value1: T1, value2: T2, value3: T3) = group.log(
    eventId, project,
    mapOf(field1.name to field1.describe(value1), field2.name to field2.describe(value2), field3.name to field3.describe(value3))
  )
}
