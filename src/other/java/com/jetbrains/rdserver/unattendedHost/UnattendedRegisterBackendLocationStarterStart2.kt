package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.blockingContext

/**
 * Exits the application without restarting, unless the bypass flag is set
 */
private suspend fun unattendedRegisterBackendLocationStarterStart2() {
  if (UnattendedHostRemoteControlHandler.isBypassEnabled()) return
  blockingContext {
    ApplicationManager.getApplication().exit(
      false,
      true,
      false,
    )
  }
}
