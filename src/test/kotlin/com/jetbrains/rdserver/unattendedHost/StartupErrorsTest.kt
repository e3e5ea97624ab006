/*
 * Feeds command lines straight to UnattendedHostStarter and checks how each failure is reported.
 * Help or a line that cannot be parsed gives exit code 1 with the usage text. A failed host start
 * gives exit code 3 with a startup error report. Too many positional arguments throw. A port that
 * is already taken is also checked through startApplication, which throws the BindException
 * instead.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.idea.startApplication
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.net.BindException
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Path

// Nothing binds in this class: the host binds once per process
class StartupErrorsTest {
  /**
   * Each call puts the starter id first, as a later command line for a running IDE carries it, and
   * passes no current directory.
   */
  private fun processCommandLine(vararg args: String): CliResult =
    runBlocking { UnattendedHostStarter().processExternalCommandLine(listOf("cwmHostNoLobby", *args), null) }

  @Test
  fun `help, an unknown option, bad values and too many arguments fail before the host starts`() {
    lateinit var help: CliResult
    val usage = captureOutput { help = processCommandLine("--help") }
    assertEquals(1, help.exitCode)
    assertTrue(usage.contains("usage: /usr/bin/env java -jar unattended-host.jar cwmHostNoLobby [options]"), usage)
    assertTrue(usage.contains("--ssh-link-host <host>"), usage)

    lateinit var unknown: CliResult
    val unknownUsage = captureOutput { unknown = processCommandLine("--bogus") }
    assertEquals(1, unknown.exitCode)
    assertEquals("Cannot parse the command line", unknown.message)
    assertTrue(unknownUsage.contains("usage: "))

    for (notANumber in listOf(listOf("-p", "abc"), listOf("--ssh-link-port", "xyz"))) {
      lateinit var result: CliResult
      val badUsage = captureOutput { result = processCommandLine(*notANumber.toTypedArray()) }
      assertEquals(1, result.exitCode)
      assertEquals("Cannot parse the command line", result.message)
      assertTrue(badUsage.contains("usage: "))
    }

    lateinit var unknownHost: CliResult
    // The .invalid top-level domain never resolves, so the option parses but the start fails,
    // which gives code 3 instead of 1.
    val report = captureOutput { unknownHost = processCommandLine("-l", "no-such-host.invalid") }
    assertEquals(3, unknownHost.exitCode)
    assertTrue(report.contains("----- Startup error -----\nThe unattended host failed to start: no-such-host.invalid"), report)

    // Too many positional arguments throw from processExternalCommandLine itself instead of giving
    // a CliResult.
    val tooMany = assertThrows<IllegalStateException> { processCommandLine("a", "b", "c") }
    assertEquals("Too many arguments: at most a project path and a backend project path", tooMany.message)
  }

  @Test
  fun `a port already taken fails the start`(@TempDir root: Path) {
    useIdeFolders(root)
    // The taken port is bound on loopback, where the host binds when no address is given, and it
    // stays taken until the use block ends.
    ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { taken ->
      val port = taken.localPort.toString()
      assertThrows<BindException> { startApplication(listOf("remoteDevHost", "-p", port)) }
      assertThrows<BindException> { startApplication(listOf("cwmHostNoLobby", "-p", port)) }

      lateinit var result: CliResult
      val output = captureOutput { result = processCommandLine("-p", port) }
      assertEquals(3, result.exitCode)
      // The lazy group takes the message up to the first "; stack trace:", and DOT_MATCHES_ALL
      // lets the trace span several lines up to the end marker.
      val report = Regex("----- Startup error -----\nThe unattended host failed to start: (.*?); stack trace:\n.*----- End of startup error -----",
                         RegexOption.DOT_MATCHES_ALL).find(output)
      assertTrue(report!!.groupValues[1].contains("Address already in use"), output)
    }
  }
}
