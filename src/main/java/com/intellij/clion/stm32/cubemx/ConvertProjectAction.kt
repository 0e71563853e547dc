/*
 * Regenerates CMakeLists.txt for a CubeIDE project. updateProject finds the .ioc in the guessed
 * project folder and reads the MCU and project name from it. On the IO dispatcher, it writes the
 * file only when a .cproject exists, then logs the update and schedules a CMake reload. cmakeLists
 * reads the first CDT configuration's options into defines, include paths, a linker script and
 * float settings. It then maps the MCU family to a Cortex core and fills a fixed CMake template.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.w3c.dom.Element

/**
 * Turns an STM32CubeIDE project (.ioc plus the Eclipse CDT .cproject) into a CMakeLists.txt that
 * builds the same sources with arm-none-eabi-gcc.
 */
class ConvertProjectAction {
  companion object {
    private val LOG = Logger.getInstance(ConvertProjectAction::class.java)

    // Family (the two letters after "STM32") to Cortex core. Any other family gets cortex-m4.
    private val CORES = mapOf(
      "cortex-m0" to "F0", "cortex-m0plus" to "G0 L0 C0 U0", "cortex-m3" to "F1 F2 L1",
      "cortex-m7" to "F7 H7", "cortex-m33" to "L5 U5 H5"
    )

    /**
     * This is null when the platform cannot guess a folder, and updateProject then does nothing.
     */
    fun getProjectDir(project: Project): VirtualFile? = ProjectUtil.guessProjectDir(project)

    suspend fun updateProject(project: Project, automatic: Boolean) {
      val dir = getProjectDir(project) ?: return
      val ioc = CubeMXManager.findIocFile(dir, true) ?: return
      val props = CubeMXManager.loadProperties(ioc)
      // Mcu.UserName is preferred; if neither key is present the MCU is empty, so the core falls
      // back to cortex-m4.
      val mcu = props.getProperty("Mcu.UserName") ?: props.getProperty("Mcu.Name") ?: ""
      val name = props.getProperty("ProjectManager.ProjectName") ?: dir.name
      val written = withContext(Dispatchers.IO) {
        val root = dir.toNioPath()
        val cproject = root.resolve(".cproject")
        // Without a .cproject nothing is written, logged or reloaded; otherwise an existing
        // CMakeLists.txt is overwritten.
        if (!Files.isRegularFile(cproject)) return@withContext false
        Files.writeString(root.resolve("CMakeLists.txt"), cmakeLists(cproject, name, mcu))
        true
      }
      if (!written) return
      LOG.info("Generated CMakeLists.txt for $name ($mcu) in ${dir.path}")
      logStm32CubeMXProjectUpdate(project, mcu, automatic)
      CMakeWorkspace.getInstance(project).scheduleReload()
    }

    /**
     * getElementsByTagName searches all descendants, not only direct children, so nested elements
     * are found too.
     */
    private fun Element.all(tag: String): List<Element> =
      getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }

    // "${workspace_loc:/${ProjName}/a/b}" and "../a/b" (relative to the build folder) both give "a/b".
    private fun relative(value: String): String =
      value.trim('"').removePrefix("\${workspace_loc:/\${ProjName}/").removeSuffix("}").removePrefix("../")

    private fun cmakeLists(cproject: Path, name: String, mcu: String): String {
      val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cproject.toFile())
      // Only the first configuration is used, and first() throws if the file has none.
      val config = doc.documentElement.all("cconfiguration").first()
      val defines = linkedSetOf<String>()
      val includes = linkedSetOf<String>()
      var script: String? = null
      var fpu: String? = null
      var abi: String? = null
      for (option in config.all("option")) {
        // The two attributes are joined so that the substring tests below match either one, for
        // example superClass c.linker.option.script.
        val key = option.getAttribute("superClass") + " " + option.getAttribute("id")
        val value = option.getAttribute("value")
        val values = option.all("listOptionValue").map { it.getAttribute("value") }
        when {
          // The valueType checks come first, so a list option whose key also names a script or an
          // FPU is taken as defines or includes.
          option.getAttribute("valueType") == "definedSymbols" -> defines += values
          option.getAttribute("valueType") == "includePath" -> includes += values.map(::relative)
          "linker.option.script" in key -> script = relative(value)
          "option.fpu" in key -> fpu = value.substringAfterLast('.')
          "option.floatabi" in key -> abi = value.substringAfterLast('.')
        }
      }
      val folders = config.all("sourceEntries").flatMap { it.all("entry") }.map { it.getAttribute("name") }.distinct()
      // For example, STM32F407VGTx gives F4, which no CORES entry lists, so it gets cortex-m4,
      // while STM32F103C8 gives F1 and cortex-m3.
      val family = mcu.uppercase().removePrefix("STM32").take(2)
      val core = CORES.entries.firstOrNull { family in it.value.split(' ') }?.key ?: "cortex-m4"
      // The FPU and ABI flags are dropped when the .cproject lacks those options; an fpu value of
      // v.fpv4-sp-d16 gives -mfpu=fpv4-sp-d16.
      val flags = listOfNotNull("-mcpu=$core", "-mthumb", fpu?.let { "-mfpu=$it" }, abi?.let { "-mfloat-abi=$it" })
      val target = "$name.elf"
      // The script path is anchored at the CMake source folder, and the compile flags are repeated
      // on the link line below.
      val linkFlags = listOfNotNull(script?.let { "-T\${CMAKE_CURRENT_SOURCE_DIR}/$it" }, "--specs=nano.specs", "-Wl,--gc-sections")
      // SOURCES is emitted as a literal CMake variable reference rather than a Kotlin
      // interpolation; an empty set of defines or includes leaves its command with only PRIVATE.
      return """
        |cmake_minimum_required(VERSION 3.16)
        |set(CMAKE_SYSTEM_NAME Generic)
        |set(CMAKE_SYSTEM_PROCESSOR arm)
        |set(CMAKE_C_COMPILER arm-none-eabi-gcc)
        |set(CMAKE_ASM_COMPILER arm-none-eabi-gcc)
        |set(CMAKE_TRY_COMPILE_TARGET_TYPE STATIC_LIBRARY)
        |
        |project($name C ASM)
        |
        |file(GLOB_RECURSE SOURCES ${folders.joinToString(" ") { "$it/*.c $it/*.s" }})
        |add_executable($target ${"$"}{SOURCES})
        |target_compile_definitions($target PRIVATE ${defines.joinToString(" ")})
        |target_include_directories($target PRIVATE ${includes.joinToString(" ")})
        |target_compile_options($target PRIVATE ${flags.joinToString(" ")})
        |target_link_options($target PRIVATE ${(flags + linkFlags).joinToString(" ")})
        |""".trimMargin()
    }
  }
}
