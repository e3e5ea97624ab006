package com.jetbrains.rdserver.unattendedHost

import com.intellij.diagnostic.IdePerformanceListener
import java.nio.file.Path

/**
 * The listener that marks the backend as unresponsive while a UI freeze lasts
 */
class UnattendedHostUiFreezeListener internal constructor() : IdePerformanceListener {
  /**
   * A freeze only sets the flag here; it stays set until uiFreezeFinished clears it.
   */
  override fun uiFreezeStarted(reportDir: Path) {
    UnattendedHostUiDiagnosticsService.setBackendUnresponsive(true)
  }

  /**
   * Clears the flag whatever the duration; reportDir may be null, so it is not used.
   */
  override fun uiFreezeFinished(durationMs: Long, reportDir: Path?) {
    UnattendedHostUiDiagnosticsService.setBackendUnresponsive(false)
  }
}
