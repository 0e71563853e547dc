/*
 * Defines the per-project CubeMX service contract and static helpers for its .ioc file. The
 * helpers locate the .ioc in a directory, load it as key=value Properties on the IO dispatcher and
 * map its compiler setting to an Stm32Compiler. Listeners subscribed to TOPIC receive the manager
 * itself when its status changes.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.clion.stm32.core.Stm32Compiler
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.messages.Topic
import java.util.Properties
import java.util.concurrent.Future
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future
import kotlinx.coroutines.withContext

interface CubeMXManager : Disposable {
  companion object {
    @JvmField
    val TOPIC: Topic<CubeStatusListener> = Topic.create(
      "STM32CubeMX Project Updates",
      CubeStatusListener::class.java
    )

    @JvmStatic
    fun loadPropertiesFile(iocFile: VirtualFile, project: Project): Future<Properties> {
      // Runs on the service's coroutineScope, so cancelling that scope cancels the returned
      // Future; the CubeMXManager service must exist for the project.
      return project.service<CubeMXManager>().coroutineScope.future {
        loadProperties(iocFile)
      }
    }

    suspend fun loadProperties(iocFile: VirtualFile): Properties {
      return withContext(Dispatchers.IO) {
        val result = Properties()
        // Properties.load reads the stream as ISO 8859-1; use closes it even when parsing throws,
        // and I/O errors reach the caller.
        iocFile.inputStream.use { result.load(it) }
        result
      }
    }

    fun parseCompiler(properties: Properties): Stm32Compiler? {
      // A missing key gives "" and so null; uppercasing makes the match case-insensitive.
      val value = properties.getProperty("ProjectManager.CompilerLinker", "").uppercase()

      // CLANG is tested first, so a value containing both words, e.g. "GCC_CLANG", yields CLANG.
      return if (value.contains("CLANG")) {
        Stm32Compiler.CLANG
      } else if (value.contains("GCC")) {
        Stm32Compiler.GCC
      } else {
        null
      }
    }

    @JvmStatic
    fun findIocFile(projectDir: VirtualFile, refreshFirst: Boolean): VirtualFile? {
      if (!projectDir.isValid) {
        return null
      }

      // The preferred name follows the directory, e.g. directory "blinky" looks for "blinky.ioc".
      val iocFileName = "${projectDir.name}.ioc"
      val iocFile = if (refreshFirst) {
        // Refreshing first lets a file just created on disk be found.
        VfsUtil.refreshAndFindChild(projectDir, iocFileName)
      } else {
        projectDir.findChild(iocFileName)
      }

      if (iocFile != null && !iocFile.isDirectory) {
        return iocFile
      }

      // Fallback: the first non-directory child with the ioc extension, in children order, or null
      // if none.
      return projectDir.children.firstOrNull { !it.isDirectory && it.extension == "ioc" }
    }
  }

  fun interface CubeStatusListener {
    fun cubeMxStatusUpdated(manager: CubeMXManager)
  }

  enum class CubeStatus {
    BROKEN,
    WRONG_TARGET,
    REQUIRES_GENERATION,
    OUTDATED,
    OK,
    NOT_CONVERTIBLE;
  }

  val status: CubeStatus
  val targetMCU: String?
  val compiler: Stm32Compiler?
  val isUtilityRunning: Boolean
  val coroutineScope: CoroutineScope
  val projectDir: VirtualFile?
  fun notifyPossibleCubeMXChanges()

  /**
   * Called when some CubeMX utility is started or stopped.
   */
  fun cubeUtilityStatus(running: Boolean)
}
