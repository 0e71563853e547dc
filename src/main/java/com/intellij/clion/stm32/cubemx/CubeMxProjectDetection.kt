package com.intellij.clion.stm32.cubemx

import com.intellij.clion.stm32.core.STM32ProjectDetection
import com.intellij.openapi.project.Project

class CubeMxProjectDetection : STM32ProjectDetection {
  override fun isSTM32Project(project: Project): Boolean {
    // Delegates to isCubeMXProject, so it reuses its cached per-project answer.
    return isCubeMXProject(project)
  }
}
