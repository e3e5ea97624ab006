// Stand-in for the IntelliJ Platform: the running application and the arguments for a restart.
package com.intellij.util

import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager

val application: Application
  get() = ApplicationManager.getApplication()

object Restarter {
  @Volatile
  private var mainAppArgs: List<String> = emptyList()

  fun setMainAppArgs(args: List<String>) {
    mainAppArgs = args
  }

  fun getMainAppArgs(): List<String> = mainAppArgs
}
