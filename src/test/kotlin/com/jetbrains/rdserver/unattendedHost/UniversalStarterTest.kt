/*
 * Checks the remoteDevHost starter in this process. It binds the port, prints the join link, opens
 * the project through the plain IDE starter, and sets the host properties and restart arguments.
 * It also strips its own options from later command lines and hands the rest of a command line to
 * the starter named after its options.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.idea.startApplication
import com.intellij.openapi.project.ProjectManager
import com.intellij.util.Restarter
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class UniversalStarterTest {
  companion object {
    // the host binds once per process: both tests name the same port
    private val port = freePort()
  }

  private fun isOpen(project: Path) = ProjectManager.getInstance().openProjects.any { it.basePath == project.toString() }

  @Test
  fun `remote-dev mode starts on the port, then the IDE starter opens the project`(@TempDir root: Path) {
    useIdeFolders(root)
    val project = Files.createDirectories(root.resolve("project"))

    val output = captureOutput { startApplication(listOf("remoteDevHost", "-p", "$port", project.toString())).exit(true, true, false) }

    // The join token is a UUID string of 36 hex digits and dashes, and the host is loopback
    // because no address is given.
    assertTrue(Regex("Remote development host is ready, join link: tcp://127\\.0\\.0\\.1:$port#jt=[0-9a-f-]{36}").containsMatchIn(output), output)
    assertTrue(isOpen(project))
    assertTrue(UnattendedHostManager.getInstance().isUnattendedMode)
    assertEquals("true", System.getProperty("ide.no.platform.update"))
    assertEquals("false", System.getProperty("ide.show.tips.on.startup.default.value"))
    assertNull(System.getProperty("idea.trust.all.projects"))
    // The restart arguments keep only the starter id and the port, with -p spelled out as --port
    // and the project path dropped.
    assertEquals(listOf("remoteDevHost", "--port", "$port"), Restarter.getMainAppArgs())

    // a later command line loses its remote-dev options on its way to the platform
    val later = Files.createDirectories(root.resolve("later"))
    // Port 1 is never bound here: the -p option is removed before the line reaches the platform,
    // which then opens the later folder.
    val result = runBlocking { UnattendedHostUniversalStarter().processExternalCommandLine(listOf("remoteDevHost", "-p", "1", later.toString()), null) }
    assertEquals(0, result.exitCode, result.message)
    assertTrue(isOpen(later))
  }

  @Test
  fun `the rest of the command line goes to the starter it names`(@TempDir root: Path) {
    useIdeFolders(root)
    val project = Files.createDirectories(root.resolve("project"))

    val output = captureOutput {
      startApplication(listOf("remoteDevHost", "-p", "$port", "cwmHostNoLobby", project.toString())).exit(true, true, false)
    }

    assertTrue(output.contains("Host process id: ${ProcessHandle.current().pid()}"), output)
    assertTrue(isOpen(project))
  }
}
