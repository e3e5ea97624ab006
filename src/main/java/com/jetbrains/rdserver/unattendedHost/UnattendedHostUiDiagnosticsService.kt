package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.diagnostic.Logger

/**
 * Whether the backend answers: a UI freeze makes it unresponsive until the freeze ends.
 */
object UnattendedHostUiDiagnosticsService {
  private val logger = Logger.getInstance(UnattendedHostUiDiagnosticsService::class.java)

  @Volatile
  private var unresponsive = false

  val isBackendUnresponsive: Boolean
    get() = unresponsive

  @Synchronized
  fun setBackendUnresponsive(value: Boolean) {
    if (unresponsive == value) return
    unresponsive = value
    logger.info(if (value) "The backend is unresponsive: the UI is frozen" else "The backend is responsive again")
  }
}
