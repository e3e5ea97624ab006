/*
 * Keeps one status file per host process under the IDE system folder, at
 * unattended-host/<pid>.status. The file holds the pid, the base paths of the open projects joined
 * by commas, and the time of the last renewal. The first call to startCommonStatusRenewal starts a
 * daemon scheduler that writes the file at once and then every RENEW_TIMEOUT milliseconds; later
 * calls do nothing.
 */
package com.jetbrains.rdserver.unattendedHost.status

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rdserver.unattendedHost.UnattendedHostStarter
import java.nio.file.Files
import java.time.Instant
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps this host among the recently running ones: its status file, with the open projects, is renewed every
 * RENEW_TIMEOUT while the host runs.
 */
object UnattendedHostRecentTrackingHelper {
  private val logger = Logger.getInstance(UnattendedHostRecentTrackingHelper::class.java)
  private val started = AtomicBoolean()

  fun startCommonStatusRenewal() {
    if (!started.compareAndSet(false, true)) return
    val executor = Executors.newSingleThreadScheduledExecutor { Thread(it, "Unattended host status renewal").apply { isDaemon = true } }
    executor.scheduleAtFixedRate(::renewStatus, 0, UnattendedHostStarter.RENEW_TIMEOUT, TimeUnit.MILLISECONDS)
  }

  private fun renewStatus() {
    // Every exception is caught and logged because scheduleAtFixedRate stops all later runs of a
    // task that throws.
    try {
      val pid = ProcessHandle.current().pid()
      val file = PathManager.getSystemDir().resolve("unattended-host").resolve("$pid.status")
      Files.createDirectories(file.parent)
      val projects = ProjectManager.getInstance().openProjects.joinToString(",") { it.basePath.orEmpty() }
      Files.writeString(file, "pid=$pid\nprojects=$projects\nrenewed=${Instant.now()}\n")
    }
    catch (e: Exception) {
      logger.warn("Cannot renew the host status: $e")
    }
  }
}
