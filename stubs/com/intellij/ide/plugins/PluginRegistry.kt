// Stand-in for the host IDE (see README).
package com.intellij.ide.plugins

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element
import org.w3c.dom.NodeList

/** The host's reading of META-INF/plugin.xml: what the plug-in registers, created once on first use. One thread at a time reads the DOM. */
object PluginRegistry {
  private val root: Element by lazy {
    PluginRegistry::class.java.getResourceAsStream("/META-INF/plugin.xml").use {
      DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement
    }
  }
  private val extensions = ConcurrentHashMap<Element, Any>()

  private fun NodeList.elements() = (0 until length).map { item(it) }.filterIsInstance<Element>()

  private fun Element.className() =
    listOf("implementation", "implementationClass", "instance", "serviceImplementation", "class")
      .map { getAttribute(it) }.first { it.isNotEmpty() }

  /** The elements on extension point [name], e.g. `com.intellij.fileEditorProvider`. */
  private fun elements(name: String): List<Element> =
    root.getElementsByTagName("extensions").elements().flatMap { extensions ->
      extensions.childNodes.elements().filter { "${extensions.getAttribute("defaultExtensionNs")}.${it.tagName}" == name }
    }

  @Synchronized
  @Suppress("UNCHECKED_CAST")
  fun <T> extensions(name: String): List<T> = elements(name).map { element ->
    extensions.getOrPut(element) {
      val cls = Class.forName(element.className())
      if (element.hasAttribute("fieldName")) cls.getField(element.getAttribute("fieldName")).get(null)
      else ComponentManager.APPLICATION.instantiate(cls)
    } as T
  }

  /** The implementation that plugin.xml registers for a service interface, else the class itself. */
  @JvmStatic
  @Synchronized
  fun implementationOf(serviceClass: Class<*>): Class<*> =
    (elements("com.intellij.projectService") + elements("com.intellij.applicationService"))
      .firstOrNull { it.getAttribute("serviceInterface") == serviceClass.name }
      ?.let { Class.forName(it.className()) } ?: serviceClass

  /** New instances of the listeners that plugin.xml declares on a topic, for the application or a project. */
  @JvmStatic
  @Synchronized
  fun listeners(topic: Class<*>, owner: ComponentManager): List<Any> =
    root.getElementsByTagName("listener").elements()
      .filter { it.getAttribute("topic") == topic.name }
      .map { owner.instantiate(Class.forName(it.className())) }

  @JvmStatic
  @Synchronized
  fun fileTypeOf(file: VirtualFile): FileType? =
    extensions<FileType>("com.intellij.fileType").firstOrNull { it.defaultExtension == file.extension }
}
