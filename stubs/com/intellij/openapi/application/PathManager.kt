// Stand-in for the IntelliJ Platform: the IDE's home, config and system folders.
package com.intellij.openapi.application

import java.nio.file.Path

object PathManager {
  fun getHomePath(): String = System.getProperty("idea.home.path") ?: System.getProperty("user.dir")

  fun getConfigDir(): Path = folder("idea.config.path", "config")

  fun getSystemDir(): Path = folder("idea.system.path", "system")

  private fun folder(property: String, name: String): Path =
    System.getProperty(property)?.let { Path.of(it) } ?: Path.of(System.getProperty("user.home"), ".unattended-host", name)
}
