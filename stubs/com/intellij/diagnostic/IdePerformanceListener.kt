// Stand-in for the IntelliJ Platform: the listener of UI freezes, called by the application's freeze watchdog.
package com.intellij.diagnostic

import java.nio.file.Path

interface IdePerformanceListener {
  fun uiFreezeStarted(reportDir: Path) {}

  fun uiFreezeFinished(durationMs: Long, reportDir: Path?) {}
}
