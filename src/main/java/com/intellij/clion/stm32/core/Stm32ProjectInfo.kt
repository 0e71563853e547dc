/*
 * Contracts for recognising an STM32 project and detecting its info, which holds an optional
 * compiler.
 */
package com.intellij.clion.stm32.core

import com.intellij.openapi.project.Project

interface STM32ProjectDetection {
  fun isSTM32Project(project: Project): Boolean
}

interface Stm32ProjectInfoProvider {
  fun detect(project: Project): Stm32ProjectInfo?
}

data class Stm32ProjectInfo(val compiler: Stm32Compiler?)
