/*
 * The compilers a detected project can report: GCC or Clang.
 */
package com.intellij.clion.stm32.core

enum class Stm32Compiler {
  GCC,
  CLANG,
}
