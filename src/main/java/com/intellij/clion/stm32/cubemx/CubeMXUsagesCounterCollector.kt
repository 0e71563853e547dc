/*
 * Registers the GROUP event log group with the usage statistics framework.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector

class CubeMXUsagesCounterCollector : CounterUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP
}
