/*
 * Supplies STM32 project info only for CubeMX projects, carrying whatever compiler the
 * CubeMXManager service reports, which may be null.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.clion.stm32.core.Stm32ProjectInfo
import com.intellij.clion.stm32.core.Stm32ProjectInfoProvider
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

class CubeMxProjectInfoProvider : Stm32ProjectInfoProvider {
  override fun detect(project: Project): Stm32ProjectInfo? {
    if (!isCubeMXProject(project)) {
      return null
    }

    return Stm32ProjectInfo(project.service<CubeMXManager>().compiler)
  }
}
