package com.jetbrains.rdserver.unattendedHost

import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Path
import java.util.concurrent.TimeUnit

/** Points the IDE's config and system folders into this folder. */
fun useIdeFolders(root: Path) {
  // System properties are process-wide, so each test calls this with its own root before starting
  // the application.
  System.setProperty("idea.config.path", root.resolve("config").toString())
  System.setProperty("idea.system.path", root.resolve("system").toString())
}

/** Runs the block with stdout and stderr also copied into the returned text, which the block can read as it goes. */
fun captureOutput(block: (output: () -> String) -> Unit): String {
  val buffer = ByteArrayOutputStream()
  val out = System.out
  val err = System.err
  // Each byte goes to both the buffer and the original stream, so output stays visible while it is
  // captured. Autoflush is on.
  fun tee(stream: PrintStream) = PrintStream(object : OutputStream() {
    override fun write(b: Int) {
      // Locked because the host may write from other threads while the block reads the text.
      synchronized(buffer) { buffer.write(b) }
      stream.write(b)
    }
  }, true)
  System.setOut(tee(out))
  System.setErr(tee(err))
  try {
    block { synchronized(buffer) { buffer.toString() } }
  }
  finally {
    // Restored even when the block throws, so later tests print normally.
    System.setOut(out)
    System.setErr(err)
  }
  return synchronized(buffer) { buffer.toString() }
}

/**
 * Port 0 makes the system pick a free loopback port. The socket is closed again before the number
 * is returned.
 */
fun freePort(): Int = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { it.localPort }

/** Waits up to five seconds for the condition. */
fun waitFor(condition: () -> Boolean): Boolean {
  // Polls every 20 ms. A condition still false after 5000 ms gives false rather than throwing.
  val deadline = System.currentTimeMillis() + 5000
  while (!condition()) {
    if (System.currentTimeMillis() > deadline) return false
    Thread.sleep(20)
  }
  return true
}

/** Runs the launcher as a user does, in its own process with this environment, types `exit` once it is ready. */
fun runLauncher(root: Path, environment: Map<String, String>, vararg args: String): String {
  val java = Path.of(System.getProperty("java.home"), "bin", "java").toString()
  val command = listOf(java, "-cp", System.getProperty("java.class.path"), "-Didea.config.path=${root.resolve("config")}",
                       "-Didea.system.path=${root.resolve("system")}", "com.intellij.idea.MainKt") + args
  val log = root.resolve("launcher.log").toFile()
  val process = ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).also {
    // Inherited values are removed so that only the given environment decides the launcher's
    // behavior.
    it.environment().keys.removeAll(listOf("REMOTE_DEV_NEW_UI_ENABLED", "CWM_SHOW_STARTUP_DIALOG"))
    it.environment().putAll(environment)
  }.start()
  // Also stops waiting once the process has died, so a failed start is not held for the full five
  // seconds.
  waitFor { log.readText().contains("Remote development host is ready") || !process.isAlive }
  // Closing stdin after exit also ends the input the console reader reads.
  process.outputStream.bufferedWriter().use { it.write("exit\n") }
  // Throws with the log if the launcher is still running after 20 seconds.
  check(process.waitFor(20, TimeUnit.SECONDS)) { "the launcher did not exit: " + log.readText() }
  return log.readText()
}
