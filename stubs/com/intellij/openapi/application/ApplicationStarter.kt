// Stand-in for the IntelliJ Platform: the starter extension that runs a command of the IDE.
package com.intellij.openapi.application

import com.intellij.ide.CliResult

interface ApplicationStarter {
  val isHeadless: Boolean
    get() = true

  val requiredModality: Int
    get() = NON_MODAL

  fun premain(args: List<String>) {}

  fun main(args: List<String>)

  fun canProcessExternalCommandLine(): Boolean = false

  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult =
    CliResult(1, "This command does not take a later command line")

  companion object {
    const val NON_MODAL: Int = 1
    const val ANY_MODALITY: Int = 2
    const val NOT_IN_EDT: Int = 3
  }
}

abstract class ModernApplicationStarter : ApplicationStarter {
  final override val requiredModality: Int
    get() = ApplicationStarter.NOT_IN_EDT

  final override fun main(args: List<String>) {
    throw UnsupportedOperationException("A modern starter is run by start()")
  }

  abstract suspend fun start(args: List<String>)
}
