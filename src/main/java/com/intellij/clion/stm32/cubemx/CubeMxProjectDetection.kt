/*
 * Decides whether a project is a CubeMX project and caches the answer in the project's user data,
 * so later calls return the stored value. The STM32 detection extension simply delegates to this
 * check.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.clion.stm32.core.STM32ProjectDetection
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.Key

class CubeMxProjectDetection : STM32ProjectDetection {
  override fun isSTM32Project(project: Project): Boolean {
    return isCubeMXProject(project)
  }
}

@JvmField
val IS_CUBE_MX_PROJECT = Key.create<Boolean>("IS_CUBE_MX_PROJECT")

fun isCubeMXProject(project: Project): Boolean {
  // Disposed projects answer false and nothing is cached.
  if (project.isDisposed) return false

  val isCubeMXProject = project.getUserData(IS_CUBE_MX_PROJECT)
  if (isCubeMXProject != null) {
    return isCubeMXProject
  }

  val manager = project.service<CubeMXManager>()
  // Any status but BROKEN counts as CubeMX without touching the file system.
  if (manager.status != CubeMXManager.CubeStatus.BROKEN) {
    project.putUserData(IS_CUBE_MX_PROJECT, true)
    return true
  }

  val projectDir = manager.projectDir ?: ProjectUtil.guessProjectDir(project)
  if (projectDir == null) {
    project.putUserData(IS_CUBE_MX_PROJECT, false)
    return false
  }

  // Searched without a VFS refresh; the stored answer is reused until the key is changed.
  val foundIoc = CubeMXManager.findIocFile(projectDir, false) != null
  project.putUserData(IS_CUBE_MX_PROJECT, foundIoc)
  return foundIoc
}
