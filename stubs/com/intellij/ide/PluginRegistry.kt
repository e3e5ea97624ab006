// Stand-in for the IntelliJ Platform: the plug-in descriptor (META-INF/plugin.xml) and the starters it registers.
package com.intellij.ide

import com.intellij.openapi.application.ApplicationStarter
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

internal object PluginRegistry {
  private val elements: List<Element> by lazy {
    val stream = PluginRegistry::class.java.classLoader.getResourceAsStream("META-INF/plugin.xml")
                 ?: error("META-INF/plugin.xml is not on the class path")
    val document = stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
    val nodes = document.getElementsByTagName("*")
    (0 until nodes.length).map { nodes.item(it) as Element }
  }

  fun entries(tag: String): List<Element> = elements.filter { it.tagName == tag }

  fun newInstance(className: String): Any = Class.forName(className).getDeclaredConstructor().newInstance()
}

/**
 * Each call builds a new starter by reflection, unlike the IntelliJ Platform, whose extension
 * point caches one instance per extension.
 */
fun findStarter(id: String): ApplicationStarter? =
  PluginRegistry.entries("appStarter").firstOrNull { it.getAttribute("id") == id }
    ?.let { PluginRegistry.newInstance(it.getAttribute("implementation")) as ApplicationStarter }

fun getCommandNameFromExtension(starter: ApplicationStarter): String? =
  PluginRegistry.entries("appStarter").firstOrNull { it.getAttribute("implementation") == starter.javaClass.name }?.getAttribute("id")
