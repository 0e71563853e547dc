/*
 * Validates and auto-detects STM32CubeMX and STM32CubeCLT installs. Each validator returns the
 * first check that fails: blank path, then missing file or folder, then not executable or no
 * compiler. The detect functions run on the IO dispatcher and collect candidates from PATH and
 * from per-platform default locations. They return the first candidate that passes the matching
 * validator, or null.
 */
package com.intellij.clion.stm32.core

import com.intellij.facet.ui.ValidationResult
import com.intellij.openapi.util.SystemInfo
import java.io.File
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * This suffix is appended to executable names, so on Windows the compiler is looked up as
 * arm-none-eabi-gcc.exe.
 */
private val exe = if (SystemInfo.isWindows) ".exe" else ""

// java.io.File is used because it never throws on malformed paths, it just reports them missing.
private fun onPath(name: String): List<File> =
  System.getenv("PATH").orEmpty().split(File.pathSeparator).map { File(it, name) }

/**
 * A CubeCLT folder is valid only if it holds the compiler at this fixed relative path.
 */
private fun cltCompiler(dir: File) = File(dir, "GNU-tools-for-STM32/bin/arm-none-eabi-gcc$exe")

fun validateStm32CubeMx(path: String): ValidationResult {
  val file = File(path)
  return when {
    path.isBlank() -> ValidationResult(Stm32Bundle.message("validation.no.path"))
    !file.isFile -> ValidationResult(Stm32Bundle.message("validation.file.missing", path))
    !file.canExecute() -> ValidationResult(Stm32Bundle.message("validation.not.executable", path))
    else -> ValidationResult.OK
  }
}

fun validateStm32CubeClt(path: String): ValidationResult {
  val dir = File(path)
  return when {
    path.isBlank() -> ValidationResult(Stm32Bundle.message("validation.no.path"))
    !dir.isDirectory -> ValidationResult(Stm32Bundle.message("validation.missing.directory", path))
    !cltCompiler(dir).isFile -> ValidationResult(Stm32Bundle.message("validation.no.compiler", path))
    else -> ValidationResult.OK
  }
}

suspend fun detectSTM32CubeMX(): Path? = withContext(Dispatchers.IO) {
  val home = System.getProperty("user.home")
  // PATH entries are tried before these defaults, so a CubeMX found on PATH wins.
  val defaults = when {
    SystemInfo.isWindows -> listOf("C:\\Program Files\\STMicroelectronics\\STM32Cube\\STM32CubeMX\\STM32CubeMX.exe")
    SystemInfo.isMac -> listOf("/Applications/STMicroelectronics/STM32CubeMX.app/Contents/MacOS/STM32CubeMX")
    else -> listOf("$home/STM32CubeMX/STM32CubeMX", "/opt/st/stm32cubemx/STM32CubeMX")
  }
  (onPath("STM32CubeMX$exe") + defaults.map(::File))
    .firstOrNull { validateStm32CubeMx(it.path).isOk }?.toPath()
}

suspend fun detectSTM32CubeCLT(): Path? = withContext(Dispatchers.IO) {
  // The compiler on PATH may be a link, so its real location is walked up.
  val fromPath = onPath("arm-none-eabi-gcc$exe").filter { it.isFile }
    .flatMap { generateSequence(it.canonicalFile) { f -> f.parentFile }.toList() }
  // For /opt/st/stm32cubeclt_1.16.0/GNU-tools-for-STM32/bin/arm-none-eabi-gcc, the ancestor three
  // levels up is the one that validates. PATH candidates come before the installs under root, and
  // a missing root gives no installs.
  val (root, prefix) = when {
    SystemInfo.isWindows -> "C:\\ST" to "STM32CubeCLT_"
    SystemInfo.isMac -> "/opt/ST" to "STM32CubeCLT_"
    else -> "/opt/st" to "stm32cubeclt_"
  }
  // Numbers are zero-padded so that version 1.16.0 sorts above 1.9.0.
  val installs = File(root).listFiles { f -> f.name.startsWith(prefix) }.orEmpty()
    .sortedByDescending { f -> f.name.replace(Regex("\\d+")) { it.value.padStart(9, '0') } }
  (fromPath + installs).firstOrNull { validateStm32CubeClt(it.path).isOk }?.toPath()
}
