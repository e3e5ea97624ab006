// Stand-in for the IntelliJ Platform: the New UI setting, kept in the early-access registry file of the config
// folder, with an override for one remote-dev session; and the icon manager.
package com.intellij.ui

import com.intellij.openapi.application.PathManager
import java.nio.file.Files

object ExperimentalUI {
  private const val KEY = "ide.experimental.ui"

  fun isNewUI(): Boolean = NewUiValue.sessionValue ?: stored()

  fun setNewUI(value: Boolean) {
    val file = registryFile()
    Files.createDirectories(file.parent)
    Files.writeString(file, "$KEY\n$value\n")
  }

  private fun registryFile() = PathManager.getConfigDir().resolve("early-access-registry.txt")

  private fun stored(): Boolean {
    val file = registryFile()
    if (!Files.exists(file)) return false
    val lines = Files.readAllLines(file)
    return lines.getOrNull(lines.indexOf(KEY) + 1) == "true"
  }
}

object NewUiValue {
  @Volatile
  internal var sessionValue: Boolean? = null

  fun overrideNewUiForOneRemDevSession(newUi: Boolean) {
    sessionValue = newUi
  }
}

object IconManager {
  /** Icons need no loading in this stand-in. */
  fun activate(loader: Any?) {}
}
