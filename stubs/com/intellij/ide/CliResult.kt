// Stand-in for the IntelliJ Platform: the result of a command line, and the listeners the IDE calls at its start.
package com.intellij.ide

class CliResult(val exitCode: Int, val message: String?) {
  companion object {
    @JvmField
    val OK = CliResult(0, null)
  }
}

interface AppLifecycleListener {
  fun appFrameCreated(commandLineArgs: List<String>) {}
}

interface ApplicationInitializedListener {
  suspend fun execute()
}
