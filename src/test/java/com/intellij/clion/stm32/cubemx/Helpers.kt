/*
 * Shared test helpers for temporary project folders, opening projects, running on the EDT, polling
 * with a timeout and finding Swing components. They also find and kill processes started from
 * stubs/bin/STM32CubeMX. Created folders are tracked in roots and, together with those processes,
 * removed by a JVM shutdown hook.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.clion.stm32.core.Stm32SettingsState
import com.intellij.ide.impl.ProjectUtil
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.awt.*
import java.nio.file.*
import javax.swing.JButton
import kotlin.io.path.*
import kotlinx.coroutines.*
import org.junit.jupiter.api.Assertions.assertTrue

private val roots = java.util.concurrent.ConcurrentLinkedQueue<Path>()
// no stand-in STM32CubeMX nor temp folder outlives the tests, even failed ones
private val hook = Runtime.getRuntime().addShutdownHook(Thread { killCubeMx(); roots.forEach { it.toFile().deleteRecursively() } })

/**
 * ioc("CMake") gives Mcu.Name=STM32F407VGTx with toolchain CMake and compiler GCC.
 */
fun ioc(tc: String, cc: String = "GCC", mcu: String = "STM32F407VGTx") =
  "Mcu.Name=$mcu\nProjectManager.TargetToolchain=$tc\nProjectManager.CompilerLinker=$cc\n"

/**
 * Each call makes a fresh temporary parent, so a name can be reused; nested names such as a/b/c
 * get their folders created first.
 */
fun folder(name: String, vararg files: Pair<String, String>): Path =
  Files.createTempDirectory("t").also(roots::add).resolve(name).createDirectories().also { d ->
    for ((f, s) in files) d.resolve(f).apply { parent.createDirectories() }.writeText(s)
  }

/**
 * This throws if no project is opened.
 */
fun open(d: Path) = ProjectUtil.openOrImport(d, null, false)!!
fun open(name: String, vararg files: Pair<String, String>) = open(folder(name, *files))
fun vf(p: Path) = LocalFileSystem.getInstance().findFileByNioFile(p)!!
// what the host does on the EDT (opening editors, clicks), the tests do there too
fun <T> edt(f: () -> T) = runBlocking(Dispatchers.EDT) { f() }
fun openEditor(p: Project, f: Path) = edt { FileEditorManager.getInstance(p).openEditor(OpenFileDescriptor(p, vf(f)), true) }
fun logged(name: String) = EventLogGroup.logged.filter { it.endsWith(" [$name]") }

/**
 * Polls every 50 ms until c holds and fails with "timed out" after s seconds; the default of 10 s
 * allows about 200 polls.
 */
fun waitUntil(s: Int = 10, c: () -> Boolean) {
  val end = System.nanoTime() + s * 1_000_000_000L
  while (!c()) assertTrue(System.nanoTime() < end, "timed out").also { Thread.sleep(50) }
}

/**
 * Walks depth-first: the component itself, then each child's subtree in order.
 */
fun Component.all(): Sequence<Component> =
  sequenceOf(this) + (this as? Container)?.components.orEmpty().asSequence().flatMap { it.all() }
@Suppress("UNCHECKED_CAST")
fun <T> Component.named(n: String) = all().first { it.name == n } as T
fun Component.button(text: String) = all().first { it is JButton && it.text == text } as JButton

fun useStandIn() {
  Stm32SettingsState.getInstance().state.cubeMxLocation = Path.of("stubs/bin/STM32CubeMX").toAbsolutePath().toString()
}
// the stand-in is a shell that execs `tail -f /dev/null`
fun cubeMx() = ProcessHandle.current().descendants().filter {
  // Only descendants of the test JVM are searched.
  it.info().commandLine().orElse("").let { c -> "STM32CubeMX" in c || "tail -f" in c }
}.toList()
fun killCubeMx() = cubeMx().forEach { it.destroy() }
