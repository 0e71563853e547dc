/*
 * Tests the .ioc file type, its editor, the open processor, status computation, .ioc lookup,
 * CMakeLists generation and project detection on real temporary projects. CPROJECT is a minimal
 * CDT .cproject with one configuration holding a define, an include path, a linker script, FPU and
 * float-ABI options, and one source folder.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.clion.stm32.core.*
import com.intellij.clion.stm32.core.Stm32Bundle.message
import com.intellij.clion.stm32.cubemx.CubeMXManager.CubeStatus.*
import com.intellij.ide.plugins.PluginRegistry
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.fileTypes.FileType
import com.intellij.projectImport.ProjectOpenProcessor
import java.nio.file.attribute.FileTime
import javax.swing.*
import kotlin.io.path.*
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

/**
 * The ${'$'} pieces keep ${workspace_loc:/${ProjName}/F.ld} as literal text, which relative()
 * reduces to F.ld.
 */
const val CPROJECT = """<cproject><cconfiguration>
<option valueType="definedSymbols"><listOptionValue value="USE_HAL"/></option>
<option valueType="includePath"><listOptionValue value="../Core/Inc"/></option>
<option superClass="c.linker.option.script" value="${'$'}{workspace_loc:/${'$'}{ProjName}/F.ld}"/>
<option superClass="c.option.fpu" value="v.fpv4-sp-d16"/><option superClass="c.option.floatabi" value="v.hard"/>
<sourceEntries><entry name="Core"/></sourceEntries></cconfiguration></cproject>"""

class ProjectTest {
  @Test fun iocFileType() {
    val t = PluginRegistry.extensions<FileType>("com.intellij.fileType").single()
    assertEquals("ioc", t.name)
    assertTrue(t.isReadOnly)
    assertEquals(Charsets.US_ASCII, vf(folder("ft", "a.ioc" to "").resolve("a.ioc")).charset)
  }

  @Test fun editorShowsMcuAndFollowsStatus() {
    val d = folder("ed", "ed.ioc" to ioc("CMake"), "x.txt" to "")
    val p = open(d)
    // The .ioc editor replaces the default text editor instead of sitting beside it.
    assertEquals(FileEditorPolicy.HIDE_DEFAULT_EDITOR,
      PluginRegistry.extensions<FileEditorProvider>("com.intellij.fileEditorProvider").single().policy)
    assertTrue(openEditor(p, d / "x.txt").isEmpty())
    val c = (openEditor(p, d / "ed.ioc").single() as CubeMXFileEditor).component
    val mcu: JLabel = c.named("mcuLabel")
    val status: JLabel = c.named("statusLabel")
    // For a CMake-targeted .ioc, the status label is empty and the run link is enabled.
    waitUntil { "STM32F407VGTx" in mcu.text && status.text == "" }
    assertTrue(c.named<JButton>("runStm32CubeMXLink").isEnabled)
    (d / "ed.ioc").writeText(ioc("Makefile"))
    waitUntil { status.text == message("cube.mx.wrong.ide") }
    // an .ioc that can no longer be read is BROKEN
    (d / "ed.ioc").deleteExisting()
    (d / "ed.ioc").createSymbolicLinkPointingTo(d / "gone.ioc")
    waitUntil { status.text == message("cube.mx.invalid.file.content") }
  }

  @Test fun openProcessorOpensFolderAndEditor() {
    val op = PluginRegistry.extensions<ProjectOpenProcessor>("com.intellij.projectOpenProcessor").single()
    val d = folder("opn", "opn.ioc" to ioc("CMake"), "x.txt" to "")
    val ioc = vf(d / "opn.ioc")
    assertTrue(op.canOpenProject(ioc))
    assertFalse(op.canOpenProject(vf(d / "x.txt")))
    // Opening through the .ioc makes its folder the project base and opens only that file.
    val p = runBlocking { op.openProjectAsync(ioc, ProjectOpenProcessor.ProjectOpenOptions()) }!!
    assertEquals(d.toString(), p.basePath)
    assertEquals(ioc, FileEditorManager.getInstance(p).editors.single().file)
  }

  @Test fun statusOfEachTarget() {
    val now = System.currentTimeMillis()
    // Each triple holds the toolchain, the .cproject age in seconds (0 means none is written) and
    // the expected status; for example, STM32CubeIDE with a .cproject 20 s older than the .ioc is
    // OUTDATED, and 5 s older is OK.
    val cases = listOf(Triple("", 0, BROKEN), Triple("STM32CubeIDE", 0, REQUIRES_GENERATION),
      Triple("STM32CubeIDE", 20, OUTDATED), Triple("STM32CubeIDE", 5, OK), Triple("CMake", 0, NOT_CONVERTIBLE),
      Triple("EWARM V8", 0, NOT_CONVERTIBLE), Triple("Makefile", 0, WRONG_TARGET))
    val managers = cases.mapIndexed { i, (tc, age) ->
      val d = folder("st$i", "st$i.ioc" to if (tc == "") "" else ioc(tc, "GCC/CLANG"))
      (d / "st$i.ioc").setLastModifiedTime(FileTime.fromMillis(now))
      if (age > 0) (d / ".cproject").apply { writeText(CPROJECT); setLastModifiedTime(FileTime.fromMillis(now - age * 1000)) }
      open(d).service<CubeMXManager>()
    }
    managers.forEach { it.notifyPossibleCubeMXChanges() }
    // the empty .ioc is parsed first; its status stays BROKEN
    waitUntil { managers.drop(1).none { it.status == BROKEN } }
    assertEquals(cases.map { it.third }, managers.map { it.status })
    assertEquals("STM32F407VGTx", managers[4].targetMCU)
    assertEquals(Stm32Compiler.CLANG, managers[4].compiler)
  }

  @Test fun iocNamedAfterFolderWins() {
    // Both files are empty, so only the name decides: the one named after the folder wins over
    // a.ioc.
    val d = folder("fio", "a.ioc" to "", "fio.ioc" to "")
    assertEquals("fio.ioc", CubeMXManager.findIocFile(vf(d), false)!!.name)
  }

  @Test fun regeneratesCMakeListsOfCubeIdeProject() {
    val d = folder("regen", "regen.ioc" to ioc("STM32CubeIDE"), ".cproject" to CPROJECT)
    open(d).service<CubeMXManager>().notifyPossibleCubeMXChanges()
    // An update triggered by the change notification is logged with AUTOMATIC=true.
    waitUntil { logged("regen").any { "STM32CUBEMX_PROJECT_UPDATE {MCU_NAME=STM32F4, AUTOMATIC=true}" in it } }
    val text = (d / "CMakeLists.txt").readText()
    // Each piece traces back to CPROJECT: ../Core/Inc becomes Core/Inc, the workspace_loc script
    // becomes F.ld, the fpu and floatabi values lose everything up to their last dot, and family
    // F4 falls back to cortex-m4.
    for (s in listOf("USE_HAL", " Core/Inc", "-T\${CMAKE_CURRENT_SOURCE_DIR}/F.ld", "-mcpu=cortex-m4",
        "-mfpu=fpv4-sp-d16", "-mfloat-abi=hard", "Core/*.c")) assertTrue(s in text, s)
  }

  @Test fun detectsCubeMxProjectAndCompiler() {
    val det = PluginRegistry.extensions<STM32ProjectDetection>("com.intellij.clion.stm32.projectDetection").single()
    val info = PluginRegistry.extensions<Stm32ProjectInfoProvider>("com.intellij.clion.stm32.projectInfoProvider").single()
    val p = open("det", "det.ioc" to ioc("CMake"))
    val q = open("nodet", "x.txt" to "")
    assertTrue(det.isSTM32Project(p))
    assertFalse(det.isSTM32Project(q))
    assertNull(info.detect(q))
    p.service<CubeMXManager>().notifyPossibleCubeMXChanges()
    // Info with GCC, the default compiler in ioc(), is expected once the .ioc has been parsed.
    waitUntil { info.detect(p) == Stm32ProjectInfo(Stm32Compiler.GCC) }
  }
}
