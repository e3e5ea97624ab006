/*
 * Runs the cwmHostNoLobby starter in this process and checks what it prints and sets up: the join,
 * http and Gateway links, the opened project tagged with its backend path, the status file and the
 * ssh defaults it logs when options are missing. A separate launcher process checks the start-up
 * dialog that the CWM_SHOW_STARTUP_DIALOG variable turns on.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.idea.startApplication
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rdserver.links.RemoteLinkRegistry
import com.jetbrains.rdserver.lux.services.LuxHostService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.URLEncoder
import java.nio.file.Files
import java.nio.file.Path

class HostStarterTest {
  /**
   * The host runs in the test's own JVM, so its printed process id and its status file name both
   * use this pid.
   */
  private val pid = ProcessHandle.current().pid()

  @Test
  fun `the host starts on a project, prints its links and opens the project`(@TempDir root: Path) {
    useIdeFolders(root)
    val project = Files.createDirectories(root.resolve("project"))

    val output = captureOutput { startApplication(listOf("cwmHostNoLobby", "-p", "0", project.toString(), "/backend/project")) }

    val joinLink = UnattendedHostManager.getInstance().remoteDevDirectLink()!!
    val projectParam = "projectPath=" + URLEncoder.encode(project.toString(), Charsets.UTF_8)
    val printed = output.lines().filterNot { it.contains(" - #") } // the log lines on stderr
    // The links start two lines after the process id line and end before the last row of 80
    // asterisks; lines[0] to lines[2] are the join, http and Gateway links in that order.
    val lines = printed.subList(printed.indexOf("Host process id: $pid") + 2, printed.lastIndexOf("*".repeat(80)))
    assertEquals("Join link: $joinLink", lines[0], output)
    assertTrue(lines[1].startsWith("Http link: https://") && lines[1].contains(projectParam), lines[1])
    assertTrue(lines[2].startsWith("Gateway link: jetbrains-gateway://connect#") && lines[2].contains(projectParam), lines[2])
    assertEquals(lines[2].removePrefix("Gateway link: "), RemoteLinkRegistry.getInstance().sshLinks?.second)

    val opened = ProjectManager.getInstance().openProjects.single { it.basePath == project.toString() }
    // The second positional argument ends up as user data on the opened project.
    assertEquals("/backend/project", opened.getUserData(UnattendedHostManager.UNATTENDED_HOST_PROJECT_LINK_KEY))
    // useIdeFolders pointed the system folder at root/system, which is where the renewal scheduler
    // writes pid.status.
    assertTrue(waitFor { Files.exists(root.resolve("system/unattended-host/$pid.status")) })
  }

  @Test
  fun `ssh values not given are defaulted, one line each`(@TempDir root: Path) {
    useIdeFolders(root)
    val project = Files.createDirectories(root.resolve("project")).toString()

    val defaulted = captureOutput { startApplication(listOf("cwmHostNoLobby", "-p", "0", project)) }
    assertTrue(Regex("--ssh-link-host is not set, [0-9.]+ is used in the ssh links").containsMatchIn(defaulted), defaulted)
    assertTrue(defaulted.contains("--ssh-link-user is not set, ${System.getProperty("user.name")} is used in the ssh links"))
    assertTrue(defaulted.contains("--ssh-link-port is not set, port 22 is used in the ssh links"))

    val given = captureOutput {
      startApplication(listOf("cwmHostNoLobby", "-p", "0", "--ssh-link-host", "devbox", "--ssh-link-user", "dev", "--ssh-link-port", "2222",
                              "--skip-project", project))
    }
    // The given ssh values show up in the link query as host, then port, then user.
    assertTrue(given.contains("host=devbox&port=2222&user=dev&"), given)
    assertFalse(given.contains("is not set"), given)
    assertTrue(waitFor { LuxHostService.getInstance().isWelcomeFramePostponed })
  }

  @Test
  fun `the setting shows the start-up dialog`(@TempDir root: Path) {
    val output = runLauncher(root, mapOf("CWM_SHOW_STARTUP_DIALOG" to "1"), "cwmHostNoLobby", "-p", "0")

    assertTrue(output.contains("[Host Started] The remote development host has started [OK] -> OK"), output)
  }
}
