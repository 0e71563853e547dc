/*
 * Tracks the CubeMX state of a project whose directory holds an .ioc file, and regenerates the
 * CMake project when CMakeLists.txt is missing or not newer than .cproject.
 * notifyPossibleCubeMXChanges subscribes once as an async VFS listener. From then on, both that
 * first call and relevant file events go through scheduleProjectUpdate, which launches
 * doUpdateProjectStatus on the EDT. That method parses the .ioc via parseIocFile and parseCubeIde,
 * stores status, MCU and compiler in volatile fields, and publishes on CubeMXManager.TOPIC only
 * when one of them changed. myMessageBus is first assigned in notifyPossibleCubeMXChanges, so
 * publishing needs that call to have run.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.clion.stm32.core.Stm32Compiler
import com.intellij.clion.stm32.cubemx.CubeMXManager.CubeStatus
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.util.messages.MessageBus
import java.io.IOException
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.Instant
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class CubeMXManagerImpl(private val myProject: Project, override val coroutineScope: CoroutineScope) : CubeMXManager, AsyncFileListener, Disposable.Default {
  private lateinit var myMessageBus: MessageBus
  private var subscribed = false
  /**
   * Set from scheduling until the update finishes; events arriving meanwhile launch nothing new.
   */
  private val cmakeUpdateScheduled = AtomicBoolean(false)

  @Volatile
  private var myStatus: CubeStatus = CubeStatus.BROKEN

  @Volatile
  private var myTargetMCU: String? = null
  override val targetMCU: String?
    get() = myTargetMCU

  @Volatile
  private var myCompiler: Stm32Compiler? = null
  override val compiler: Stm32Compiler?
    get() = myCompiler

  @Volatile
  private var myUtilityRunning = false
  override val isUtilityRunning: Boolean
    get() = myUtilityRunning

  private var myProjectDir: VirtualFile? = null
  override val projectDir: VirtualFile?
    get() = myProjectDir

  override val status: CubeStatus
    get() = myStatus

  override fun notifyPossibleCubeMXChanges() {
    // If no project directory or no .ioc child is found, subscribed stays false and a later call
    // tries again.
    if (subscribed) return
    myMessageBus = myProject.messageBus
    myProjectDir = ConvertProjectAction.getProjectDir(myProject) ?: return
    // Only direct children of the project directory are checked, not subdirectories.
    if (myProjectDir?.children?.any { it.extension == "ioc" } == true) {
      val virtualFileManager = VirtualFileManager.getInstance()
      virtualFileManager.addAsyncFileListenerBackgroundable(this, this)
      subscribed = true
      myProject.putUserData(IS_CUBE_MX_PROJECT, true)
      scheduleProjectUpdate()
    }
  }

  private fun scheduleProjectUpdate() {
    // getAndSet checks and marks in one atomic step, so callers on the VFS background thread and
    // elsewhere launch at most one pending update.
    if (myProjectDir != null && !cmakeUpdateScheduled.getAndSet(true)) {
      coroutineScope.launch {
        doUpdateProjectStatus()
      }
    }
  }

  override fun prepareChange(events: List<VFileEvent>): AsyncFileListener.ChangeApplier? {
    val index = ProjectRootManager.getInstance(myProject).fileIndex
    // Schedules only for .ioc paths or paths ending in "/.cproject" (any case) whose file is
    // non-null and inside project content.
    val doSchedule = events.any { event ->
      val path = event.path
      val virtualFile = event.file
      (FileUtilRt.extensionEquals(path, "ioc") || StringUtil.endsWithIgnoreCase(path, "/.cproject")) &&
      virtualFile != null && index.isInProject(virtualFile)
    }
    if (!doSchedule) return null
    return object : AsyncFileListener.ChangeApplier {
      /**
       * Runs after the VFS change is applied, so the update reads the new contents and timestamps.
       */
      override fun afterVfsChange() {
        scheduleProjectUpdate()
      }
    }
  }

  /**
   * Result of parsing; cproject is the file later compared against CMakeLists.txt.
   */
  private data class ParsedIoc(val status: CubeStatus, val mcu: String?, val compiler: Stm32Compiler?, val cproject: VirtualFile?) {
    companion object {
      val BROKEN: ParsedIoc = ParsedIoc(CubeStatus.BROKEN, null, null, null)
    }
  }

  private suspend fun doUpdateProjectStatus() = withContext(Dispatchers.EDT) {
    try {
      val iocFile = myProjectDir?.let { CubeMXManager.findIocFile(it, false) }
      // Marks the project as non-CubeMX but continues, so parsing yields BROKEN and listeners
      // still hear of the change.
      if (iocFile == null) myProject.putUserData(IS_CUBE_MX_PROJECT, false)
      val (newStatus, newTargetMCU, newCompiler, cproject) = parseIocFile(iocFile)
      if (myStatus != newStatus || myTargetMCU != newTargetMCU || myCompiler != newCompiler) {
        myStatus = newStatus
        myTargetMCU = newTargetMCU
        myCompiler = newCompiler
        myMessageBus.syncPublisher(CubeMXManager.TOPIC).cubeMxStatusUpdated(this@CubeMXManagerImpl)
      }
      // Example: .cproject and CMakeLists.txt both stamped 1000 ms regenerates, while
      // CMakeLists.txt at 1001 ms is left alone.
      if (cproject != null && (myStatus == CubeStatus.OK || myStatus == CubeStatus.OUTDATED)) {
        val cmakeLists = myProjectDir?.findChild("CMakeLists.txt")
        if (cmakeLists == null || notNewerThan(cmakeLists, cproject)) {
          ConvertProjectAction.updateProject(myProject, true)
        }
      }
    } finally {
      // Cleared in finally so a failed update does not block all later scheduling.
      cmakeUpdateScheduled.set(false)
    }
  }

  private suspend fun parseIocFile(iocFile: VirtualFile?): ParsedIoc {
    if (iocFile == null) return ParsedIoc.BROKEN
    try {
      val props = CubeMXManager.loadProperties(iocFile)
      if (props.isEmpty()) return ParsedIoc.BROKEN
      val mcu = props.getProperty("Mcu.Name")
      val compiler = CubeMXManager.parseCompiler(props)
      // A missing key gives an empty string, which falls to the else branch as WRONG_TARGET.
      val targetIde = props.getProperty("ProjectManager.TargetToolchain", "").uppercase(Locale.ROOT)
      var newStatus: CubeStatus
      var cproject: VirtualFile? = null
      when (targetIde) {
        "SW4STM32", "STM32CUBEIDE" -> {
          val parsed = parseCubeIde(iocFile)
          newStatus = parsed.first
          cproject = parsed.second
        }

        "CMAKE" -> newStatus = CubeStatus.NOT_CONVERTIBLE
        else -> {
          // A value such as "EWARM V8" matches the prefix and is NOT_CONVERTIBLE; anything else
          // unknown is WRONG_TARGET.
          newStatus =
            if (targetIde.startsWith("EWARM")) CubeStatus.NOT_CONVERTIBLE
            else CubeStatus.WRONG_TARGET
        }
      }
      return ParsedIoc(newStatus, mcu, compiler, cproject)
    } catch (e: IOException) {
      Logger.getInstance(CubeMXManagerImpl::class.java).warn(e)
      return ParsedIoc.BROKEN
    }
  }

  private fun parseCubeIde(iocFile: VirtualFile): Pair<CubeStatus, VirtualFile?> {
    // A missing .cproject means code generation has not run yet.
    val cproject = myProjectDir?.findChild(".cproject")
    return when {
      cproject == null -> CubeStatus.REQUIRES_GENERATION
      cproject.isDirectory -> CubeStatus.BROKEN
      // The .ioc counts as current if its timestamp is at most 10 s past .cproject's. For example,
      // .ioc at 12000 ms and .cproject at 5000 ms gives 12 s ≤ 15 s, so OK, but .ioc at 16000 ms
      // gives OUTDATED.
      notNewerThan(iocFile, cproject, FILE_MTIME_TOLERANCE) -> CubeStatus.OK
      else -> CubeStatus.OUTDATED
    } to cproject
  }

  override fun cubeUtilityStatus(running: Boolean) {
    // Publishes only on an actual transition, so repeated reports of the same state send nothing.
    if (running != myUtilityRunning) {
      myUtilityRunning = running
      myMessageBus.syncPublisher(CubeMXManager.TOPIC).cubeMxStatusUpdated(this)
    }
  }

  companion object {
    private val FILE_MTIME_TOLERANCE: Duration = 10.toDuration(DurationUnit.SECONDS)

    /**
     * Compares VirtualFile millisecond timestamps inclusively; true when fileA's stamp is at most
     * fileB's plus the tolerance, zero by default.
     */
    private fun notNewerThan(fileA: VirtualFile, fileB: VirtualFile, timeTolerance: Duration = 0.toDuration(DurationUnit.SECONDS)) =
      Instant.fromEpochMilliseconds(fileA.timeStamp) <= Instant.fromEpochMilliseconds(fileB.timeStamp) + timeTolerance
  }
}
