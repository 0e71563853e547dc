/*
 * Application-level settings, persisted in stm32.xml, that hold the user's CubeMX and CubeCLT
 * locations. The getOrDetect methods turn a configured location into a Path and fall back to the
 * filesystem detection in Stm32Tools when it is null or blank.
 */
package com.intellij.clion.stm32.core

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import java.nio.file.Path

@Service(Service.Level.APP)
@State(name = "Stm32Settings", storages = [Storage("stm32.xml")])
class Stm32SettingsState : PersistentStateComponent<Stm32SettingsState.State> {
  class State {
    var cubeMxLocation: String? = null
    var cubeCltLocation: String? = null
  }

  private var myState = State()

  override fun getState(): State = myState

  override fun loadState(state: State) {
    myState = state
  }

  // A configured location wins even when it is invalid; only a blank one triggers detection.
  suspend fun getOrDetectCubeMX(): Path? = configured(myState.cubeMxLocation) ?: detectSTM32CubeMX()

  suspend fun getOrDetectCubeCLT(): Path? = configured(myState.cubeCltLocation) ?: detectSTM32CubeCLT()

  /**
   * Whitespace-only text counts as unset, so "  " gives null and triggers detection.
   */
  private fun configured(location: String?): Path? = location?.takeIf { it.isNotBlank() }?.let { Path.of(it) }

  companion object {
    @JvmStatic
    fun getInstance(): Stm32SettingsState = service()
  }
}
