/*
 * Logs the opening of a CubeMX project after its CMake workspace is initialized. The logging
 * action needs the target MCU from CubeMXManager and the ST_MULTICONTEXT value from the first
 * existing CMakeCache.txt across the workspace profiles. If either is missing, the action returns
 * false and is retried after each CMake reload until it returns true. The retry listener is tied
 * to the manager as its disposable.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.jetbrains.cidr.cpp.cmake.model.CMakeCacheFile
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceListener
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspaceListener
import kotlin.io.path.exists

class CubeMXCMakeProjectOpenListener : CidrWorkspaceListener {
  override fun initialized(workspace: CidrWorkspace) {
    if (workspace !is CMakeWorkspace) return
    val project = workspace.project
    if (!isCubeMXProject(project)) return
    val cubeMXManager = project.service<CubeMXManager>()

    doNowOrAfterReloadUntilSuccess(project, cubeMXManager) {
      val mcu = cubeMXManager.targetMCU ?: return@doNowOrAfterReloadUntilSuccess false
      val cacheFile = getFirstCacheFile(workspace) ?: return@doNowOrAfterReloadUntilSuccess false
      val multiContext = cacheFile.getVariable("ST_MULTICONTEXT")?.value
      // NOT_CONVERTIBLE gives legacyCubeMxTarget false and the other non-BROKEN statuses give
      // true. BROKEN counts as success, so retries stop without logging.
      val legacyCubeMxTarget = when (cubeMXManager.status) {
        CubeMXManager.CubeStatus.REQUIRES_GENERATION,
        CubeMXManager.CubeStatus.OUTDATED,
        CubeMXManager.CubeStatus.OK,
        CubeMXManager.CubeStatus.WRONG_TARGET,
        -> true

        CubeMXManager.CubeStatus.NOT_CONVERTIBLE -> false
        CubeMXManager.CubeStatus.BROKEN -> return@doNowOrAfterReloadUntilSuccess true // do not log broken
      }
      logStm32CubeMXProjectOpened(project, mcu, multiContext, legacyCubeMxTarget)
      return@doNowOrAfterReloadUntilSuccess true
    }
  }

  private fun getFirstCacheFile(cMakeWorkspace: CMakeWorkspace): CMakeCacheFile? {
    // Profiles are checked in workspace order and the first existing cache wins. For example, if
    // Debug's generation directory has no CMakeCache.txt but Release's does, Release's cache is
    // used.
    val cachePaths = cMakeWorkspace.profileInfos.map { it.generationDir.toPath().resolve("CMakeCache.txt") }
    val cachePath = cachePaths.firstOrNull { it.exists() } ?: return null
    val vFile = LocalFileSystem.getInstance().findFileByNioFile(cachePath)
    // fall back to UTF-8 when the charset of the cache file is unknown
    val cacheCharset = vFile?.charset?.name() ?: "UTF-8"
    return CMakeCacheFile(cachePath, cacheCharset)
  }

  // Runs the action now; if it fails, retries it after each CMake reload until it succeeds.
  private fun doNowOrAfterReloadUntilSuccess(
    project: Project,
    disposable: Disposable,
    action: () -> Boolean,
  ) {
    // The first attempt runs at once, and a success here means no subscription is made.
    if (action()) return

    // The subscription is tied to the disposable, so it ends when that is disposed even if the
    // action never succeeds.
    val connection = project.messageBus.connect(disposable)
    connection.subscribe(CMakeWorkspaceListener.TOPIC, object : CMakeWorkspaceListener {
      // The canceled flag is not checked, so a canceled reload also triggers a retry.
      override fun reloadingFinished(canceled: Boolean) {
        if (action()) connection.disconnect()
      }
    })
  }
}
