/*
 * Starts the host in this process and checks three reactions. A UI freeze sets the backend's
 * unresponsive flag and then clears it. `exit` typed at the console ends the application without a
 * confirmation prompt. The shared config folder is watched only when idea.shared.config.path is
 * set.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.idea.readConsole
import com.intellij.idea.startApplication
import com.jetbrains.rdserver.unattendedHost.settings.shared.UnattendedHostSharedConfigFolderApplicationInitializedListener
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HandlersTest {
  @Test
  fun `a UI freeze marks the backend unresponsive until it ends`(@TempDir root: Path) {
    useIdeFolders(root)
    // With a 100 ms freeze threshold, the one-second sleep queued on the UI thread counts as a
    // freeze, and each of the two waits must pass within waitFor's five seconds.
    System.setProperty("idea.freeze.threshold.ms", "100")
    val app = startApplication(listOf("remoteDevHost", "-p", "0"))

    app.invokeLater { Thread.sleep(1000) }

    assertTrue(waitFor { UnattendedHostUiDiagnosticsService.isBackendUnresponsive })
    assertTrue(waitFor { !UnattendedHostUiDiagnosticsService.isBackendUnresponsive })
    app.exit(true, true, false)
  }

  @Test
  fun `a remote-dev host exits without asking for confirmation`(@TempDir root: Path) {
    useIdeFolders(root)
    val app = startApplication(listOf("remoteDevHost", "-p", "0"))

    val output = captureOutput { readConsole(app, "exit\n".reader().buffered()) }

    assertTrue(app.isExited)
    assertFalse(output.contains("Confirm Exit"), output)
  }

  @Test
  fun `the shared config folder is watched only when one is configured`(@TempDir root: Path) {
    useIdeFolders(root)
    val shared = root.resolve("shared")
    val unset = captureOutput { runBlocking { UnattendedHostSharedConfigFolderApplicationInitializedListener().execute() } }
    assertFalse(unset.contains("Watching"), unset)

    System.setProperty("idea.shared.config.path", shared.toString())
    try {
      captureOutput { output ->
        startApplication(listOf("remoteDevHost", "-p", "0")).exit(true, true, false)
        // The test never creates the shared folder, so this write needs the host start to have
        // made it, and the watcher must still report the new file after the application has
        // exited.
        Files.writeString(shared.resolve("options.xml"), "<application/>")
        assertTrue(waitFor { output().contains("Shared config folder changed: ENTRY_CREATE ${shared.resolve("options.xml")}") }, output())
      }
    }
    finally {
      System.clearProperty("idea.shared.config.path")
    }
  }
}
