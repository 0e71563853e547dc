// Stand-in for the host IDE (see README).
package com.jetbrains.cidr.cpp.cmake.workspace

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.ide.plugins.PluginRegistry
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.presets.CMakeEnabledProfileInitializer
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspaceListener
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import kotlin.concurrent.thread

/** The CMake project: its profiles, which profile initializers enable, loaded on open and on each reload. */
class CMakeWorkspace(project: Project) : CidrWorkspace(project) {
  class ProfileInfo(val profile: CMakeSettings.Profile, val generationDir: File)

  @Volatile
  var isInitialized = false
    private set
  var profileInfos: List<ProfileInfo> = emptyList()
    private set

  /** One profile per visible configure preset of CMakePresets.json, else one Debug profile. */
  fun load() {
    val dir = Path.of(project.basePath)
    val presets = dir.resolve("CMakePresets.json")
    val profiles = if (!Files.isRegularFile(presets)) listOf(CMakeSettings.Profile("Debug"))
    else ObjectMapper().readTree(presets.toFile())["configurePresets"]
      .filter { it["hidden"]?.asBoolean() != true }
      .map { it["name"].asText() }
      .map { CMakeSettings.Profile(it, "--preset $it", true) }
    profileInfos = profiles.map { ProfileInfo(it, dir.resolve("cmake-build-" + it.name.lowercase().replace(' ', '-')).toFile()) }
    val initializers = PluginRegistry.extensions<CMakeEnabledProfileInitializer>("cidr.cpp.cmake.enabledProfileInitializer")
      .filter { it.isApplicable(project) }
    for (profile in profiles) {
      val enabled = initializers.isEmpty() || initializers.any { it.isEnabled(profile) }
      println("CMake profile '${profile.name}': ${if (enabled) "enabled" else "disabled"}")
    }
    isInitialized = true
    project.messageBus.syncPublisher(CidrWorkspaceListener.TOPIC).initialized(this)
    scheduleReload()
  }

  /** Runs cmake (when it is on PATH) for each profile into its generation folder, then says the reload finished. */
  fun scheduleReload() {
    thread(isDaemon = true) {
      for (info in profileInfos) {
        val command = listOf("cmake", "-S", project.basePath, "-B", info.generationDir.path) + info.profile.buildOptions.orEmpty().split(' ')
        runCatching { ProcessBuilder(command.filter { it.isNotEmpty() }).inheritIO().start().waitFor() }
      }
      project.messageBus.syncPublisher(CMakeWorkspaceListener.TOPIC).reloadingFinished(false)
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CMakeWorkspace = project.service()
  }
}
