/*
 * Starts the STM32CubeMX tool as an external process, either on one .ioc file or with no file. The
 * async methods launch the suspend functions on the service's scope. Those build the command line
 * from settings, start the process on the IO dispatcher and show any failure other than
 * cancellation in an error dialog. A user-data key on each .ioc file holds its live process
 * handler, so a second open of that file is refused. The key and the project's CubeMX status flag
 * are reset when the process terminates.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.clion.stm32.core.Stm32Bundle
import com.intellij.clion.stm32.core.Stm32Messages
import com.intellij.clion.stm32.core.Stm32SettingsState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.asDisposable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * There is one instance per application, and the coroutines it launches run in the injected scope.
 */
@Service(Service.Level.APP)
class Stm32CubeMxRunner(private val scope: CoroutineScope) {
    // Holds each open from its check to the storing of its handler, so two opens of one file
    // cannot both start CubeMX.
    private val openFileMutex = Mutex()

    companion object {
        fun getInstance() = service<Stm32CubeMxRunner>()

        // CubeMX process currently editing the given .ioc file
        private val IOC_EDITOR_PROCESS = Key<OSProcessHandler>("IOC_EDITOR_PROCESS")

        private val LOG = Logger.getInstance(Stm32CubeMxRunner::class.java)

        // A file can be opened unless a live CubeMX process is already attached to it
        fun isEnabledForFile(file: VirtualFile?): Boolean {
            if (file == null) {
                return false
            }
            // A handler whose process has already terminated still counts as free, so a stale
            // entry never blocks a later open.
            val ref = IOC_EDITOR_PROCESS[file]
            if (ref != null && !ref.isProcessTerminated) {
                return false
            }
            return true
        }
    }

    private suspend fun createCommandLine(file: VirtualFile? = null): GeneralCommandLine {
        val stm = Stm32SettingsState.getInstance()
        // If no CubeMX path is set or detected, error() throws IllegalStateException with the
        // bundled message, and each caller's catch shows it as a dialog.
        val path = stm.getOrDetectCubeMX() ?: error(Stm32Bundle.message("stm32cubemx.is.not.found"))
        val commandLine = GeneralCommandLine(path.toString())
        if (file != null) {
            // The process runs in the .ioc file's folder, with the file's path as its only
            // argument.
            commandLine.withWorkingDirectory(file.parent.toNioPath())
            commandLine.withParameters(file.toNioPath().toString())
        }
        return commandLine
    }

    /**
     * Registers a handler started elsewhere under the same key and status flag. Unlike openFile,
     * it takes no mutex and does not check isEnabledForFile first.
     */
    fun initializeFile(file: VirtualFile, handler: OSProcessHandler, project: Project) {
        IOC_EDITOR_PROCESS[file] = handler
        project.service<CubeMXManager>().cubeUtilityStatus(true)
        handler.addProcessListener(object : ProcessListener {
            override fun processTerminated(event: ProcessEvent) {
                project.service<CubeMXManager>().cubeUtilityStatus(false)
                IOC_EDITOR_PROCESS[file] = null
            }
        })
    }

    /**
     * If the file already has a live process, the call does nothing and returns Unit.
     */
    suspend fun openFile(file: VirtualFile, project: Project) = openFileMutex.withLock {
        if (isEnabledForFile(file)) {
            try {
                val commandLine = createCommandLine(file)
                withContext(Dispatchers.IO) {
                    val processHandler = object : OSProcessHandler.Silent(commandLine) {
                        // Clearing the key here lets isEnabledForFile return true for this file
                        // again once CubeMX exits.
                        override fun onOSProcessTerminated(exitCode: Int) {
                            super.onOSProcessTerminated(exitCode)
                            project.service<CubeMXManager>().cubeUtilityStatus(false)
                            IOC_EDITOR_PROCESS[file] = null
                        }
                    }

                    project.service<CubeMXManager>().cubeUtilityStatus(true)
                    processHandler.startNotify()
                    // The handler is stored after startNotify. If the process exits first, the
                    // callback may clear the key before this line, leaving a terminated handler
                    // that isEnabledForFile already treats as free.
                    IOC_EDITOR_PROCESS[file] = processHandler
                    LOG.info("Started CubeMX for: $file")
                }
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Throwable) {
                Stm32Messages.showErrorMessage(project, ex.localizedMessage, Stm32Bundle.message("stm32cubemx"))
            }
        }
    }

    /**
     * Starts CubeMX with no file, so neither the per-file key nor the status flag tracks this
     * process. The listener is removed when the service scope is disposed.
     */
    suspend fun launch(processListener: ProcessListener? = null) {
        try {
            val commandLine = createCommandLine()
            withContext(Dispatchers.IO) {
                val processHandler = OSProcessHandler.Silent(commandLine)
                if (processListener != null) {
                    processHandler.addProcessListener(processListener, scope.asDisposable())
                }
                processHandler.startNotify()
                LOG.info("Started CubeMX without ioc file.")
            }
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Throwable) {
            // There is no project to attach the dialog to, so null is passed.
            Stm32Messages.showErrorMessage(null, ex.localizedMessage, Stm32Bundle.message("stm32cubemx"))
        }
    }

    /**
     * Returns at once, and the open and any error dialog happen later in the service scope.
     */
    fun openFileAsync(file: VirtualFile, project: Project) {
        scope.launch {
            openFile(file, project)
        }
    }

    /**
     * This is the fire-and-forget form of launch, for callers outside a coroutine.
     */
    fun launchAsync(processListener: ProcessListener? = null) {
        scope.launch {
            launch(processListener)
        }
    }
}
