/*
 * Adds an STM32CubeMX entry to the Embedded group of the new-project wizard, for a directory that
 * already holds a generated CMake project. validate accepts only an existing ASCII path with no
 * whitespace that contains a CMakeLists.txt. createStep gives the settings step its own
 * STM32CubeMXCallback. When that step is confirmed, the callback opens the CMakeLists.txt, shows
 * dialogs on failure, and hands the project's .ioc file to a running CubeMX process if the step
 * has one. The new project is logged once its CubeMXManager status is not BROKEN.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.clion.stm32.core.Stm32Bundle
import com.intellij.clion.stm32.core.icons.ClionStm32CoreIcons
import com.intellij.facet.ui.ValidationResult
import com.intellij.ide.impl.ProjectUtil
import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.CustomStepProjectGenerator
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.openapi.wm.impl.welcomeScreen.AbstractActionWithPanel
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.platform.ProjectGeneratorPeer
import com.intellij.util.io.IOUtil
import com.jetbrains.cidr.cpp.cmake.cmakeProjectWasOpened
import com.jetbrains.cidr.cpp.cmake.projectWizard.generators.CLionProjectGenerator
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import java.nio.file.Files
import java.nio.file.Paths
import javax.swing.Icon
import kotlin.io.path.listDirectoryEntries
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CMakeSTM32CubeMXProjectGenerator<T> : CLionProjectGenerator<T>(), CustomStepProjectGenerator<T> {

  override fun getGroupName(): String = EMBEDDED_PROJECTS_GROUP_NAME

  override fun getGroupDisplayName(): String = Stm32Bundle.message("embedded.display.name")

  override fun getGroupOrder(): Int = CLionProjectGenerator.GroupOrders.EMBEDDED.order

  override fun getName(): String = Stm32Bundle.message("stm32cubemx")

  override fun getLogo(): Icon = ClionStm32CoreIcons.STM32CubeMX

  override fun validate(baseDirPath: String): ValidationResult {
    // The checks run through runProcess with an EmptyProgressIndicator, so super.validate has an
    // indicator even when the caller has none. The first failing branch gives the result and the
    // later checks are skipped.
    return ProgressManager.getInstance().runProcess<ValidationResult>({
                                                                        when {
                                                                          // The path must be pure ASCII and must have no
                                                                          // whitespace. For example, "/home/u/my proj" fails
                                                                          // here before the directory check runs.
                                                                          !(IOUtil.isAscii(baseDirPath) && !StringUtil.containsWhitespaces(baseDirPath)) ->
                                                                            ValidationResult(Stm32Bundle.message("validation.intl.characters"))

                                                                          !Files.isDirectory(Paths.get(baseDirPath))                             ->
                                                                            ValidationResult(
                                                                              Stm32Bundle.message(
                                                                                "validation.missing.directory",
                                                                                baseDirPath
                                                                              )
                                                                            )

                                                                          // Only the file's presence is checked, not its
                                                                          // contents. The callback later opens this same file
                                                                          // as the project.
                                                                          !Files.exists(Paths.get(baseDirPath, "CMakeLists.txt"))                ->
                                                                            ValidationResult(
                                                                              Stm32Bundle.message(
                                                                                "validation.missing.cmake.file",
                                                                                "CMakeLists.txt",
                                                                                baseDirPath
                                                                              )
                                                                            )

                                                                          else                                                                   ->
                                                                            super.validate(baseDirPath)
                                                                        }
                                                                      }, EmptyProgressIndicator())
  }

  override fun createStep(

    projectGenerator: DirectoryProjectGenerator<T>?,
    callback: AbstractNewProjectStep.AbstractCallback<T>?
  ): AbstractActionWithPanel {
    // The callback passed in is ignored, so consume below always runs when this step finishes.
    return CMakeSTM32CubeMXProjectSettingsStep<T>(projectGenerator, STM32CubeMXCallback())
  }

  internal class STM32CubeMXCallback<T> : AbstractNewProjectStep.AbstractCallback<T>() {


    override fun consume(
      settings: ProjectSettingsStepBase<T>?,
      projectGeneratorPeer: ProjectGeneratorPeer<T>
    ) {
      // Only the CubeMX settings step has projectLocation and cubeMxProcessHandler, so any other
      // step returns silently.
      if (settings !is CMakeSTM32CubeMXProjectSettingsStep<T>) {
        return
      }
      val focusManager = IdeFocusManager.getGlobalInstance()
      // This may be null. It is passed to openOrImport and is the parent of the error dialog when
      // opening fails.
      val currentProject = focusManager.lastFocusedFrame?.project

      val projectPath = Paths.get(settings.projectLocation)
      // This relies on validate having found CMakeLists.txt in this directory. The glob matches
      // only that exact name, and first() throws if the listing is empty.
      val fileToOpen = projectPath.listDirectoryEntries("CMakeLists.txt")
        .first()

      val newProject = ProjectUtil.openOrImport(fileToOpen, currentProject, false)
      // Null means the directory could not be opened or imported. The dialog names the chosen
      // location.
      if (newProject == null) {
        Messages.showErrorDialog(currentProject, Stm32Bundle.message("stm32.cube.mx.project.wizard.open.failed.text", settings.projectLocation),
                                 Stm32Bundle.message("stm32.cube.mx.project.wizard.open.failed.title"))
        return
      }

      // The error appears only when both checks fail. The project counts as ready if it was opened
      // as a CMake project or if its CMake workspace is already initialized.
      if (!cmakeProjectWasOpened(newProject) && !CMakeWorkspace.getInstance(newProject).isInitialized) {
        Messages.showErrorDialog(newProject, Stm32Bundle.message("stm32.cube.mx.project.wizard.cmake.fail.text", "CMakeLists.txt"),
                                 Stm32Bundle.message("stm32.cube.mx.project.wizard.cmake.fail.title"))
        return
      }

      val cubeMXHandler = settings.cubeMxProcessHandler
      val manager = newProject.service<CubeMXManager>()
      // With no CubeMX process from the settings step, no .ioc file is handed over, but the
      // logging below still runs.
      if (cubeMXHandler != null) {
        // This runs on Dispatchers.IO in the manager's own scope, so consume does not wait for it
        // and the work ends with that scope. The !! requires the project directory to be found in
        // the VFS after a refresh.
        manager.coroutineScope.launch(Dispatchers.IO) {
          manager.notifyPossibleCubeMXChanges()
          // hand the project's .ioc file, if any, over to the running CubeMX process
          CubeMXManager.findIocFile(VfsUtil.findFile(projectPath, true)!!, false)
            ?.let {
              // This runs only when findIocFile returns a file. If the directory has no .ioc file,
              // the process gets nothing.
              Stm32CubeMxRunner.getInstance().initializeFile(it, cubeMXHandler, newProject)
            }
        }
      }

      // log the new project once its CubeMX status is no longer broken
      if (manager.status != CubeMXManager.CubeStatus.BROKEN) {
        logNewStm32CubeMXProject(newProject)
      }
      else {
        // The connection belongs to manager.coroutineScope, so it is released with that scope even
        // if the status never leaves BROKEN.
        val connection = newProject.messageBus.connect(manager.coroutineScope)
        connection.subscribe(CubeMXManager.TOPIC, CubeMXManager.CubeStatusListener {
          when (it.status) {
            // More BROKEN reports keep the subscription alive and log nothing.
            CubeMXManager.CubeStatus.BROKEN -> {}
            else -> {
              logNewStm32CubeMXProject(newProject)
              // Disconnecting after the first non-BROKEN status means this listener logs the
              // project only once.
              connection.disconnect()
            }
          }
        })
      }
    }
  }

  companion object {
    const val EMBEDDED_PROJECTS_GROUP_NAME = "Embedded"
  }
}
