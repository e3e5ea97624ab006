package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import java.nio.file.Files
import java.nio.file.Path

/**
 * Checks the folder that the IDE runs from, which the links handed to clients name.
 */
object CustomInstallPathHelper {
  private val logger = Logger.getInstance(CustomInstallPathHelper::class.java)

  fun checkPath() {
    val home = Path.of(PathManager.getHomePath())
    if (Files.isDirectory(home)) {
      logger.info("IDE installed at $home")
    }
    else {
      logger.warn("The IDE home $home is not a folder: the links will not find the IDE")
    }
  }
}
