// Stand-in for the IntelliJ Platform: the plain IDE starter and the application mode flags.
package com.intellij.idea

import com.intellij.ide.AppLifecycleListener
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.project.openProjectFolders
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

open class IdeStarter : ModernApplicationStarter() {
  override val isHeadless: Boolean
    get() = false

  override suspend fun start(args: List<String>) {
    val app = ApplicationManager.getApplication()
    coroutineScope {
      openProjectIfNeeded(args, app, this, app.syncPublisher(AppLifecycleListener::class.java))
    }
  }

  /** Opens the project folders named in the arguments. */
  protected open suspend fun openProjectIfNeeded(args: List<String>, app: Application, cs: CoroutineScope, publisher: AppLifecycleListener) {
    publisher.appFrameCreated(args)
    openProjectFolders(args, null)
  }
}

object AppMode {
  private val remoteDevHostCommands = setOf("cwmHostNoLobby", "remoteDevHost")
  private var remoteDevHost = false

  fun isRemoteDevHost(): Boolean = remoteDevHost

  /**
   * Sets only the remote-dev host flag, while the IntelliJ Platform's AppMode.setFlags also
   * derives headless, command-line and light-edit modes.
   */
  internal fun setFlags(args: List<String>) {
    remoteDevHost = args.firstOrNull() in remoteDevHostCommands
  }
}
