/*
 * Runs the launcher three times on one config folder to check the New UI choice made before the
 * application starts. The first start turns it on and writes the marker file, and a later start
 * leaves the file as it is. REMOTE_DEV_NEW_UI_ENABLED overrides the choice for the session and
 * rewrites the file, while an unparsable value such as yes is ignored.
 */
package com.jetbrains.rdserver.unattendedHost

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class NewUiPremainTest {
  @Test
  fun `New UI is turned on at the first start, kept after it, and set by the variable`(@TempDir root: Path) {
    val marker = root.resolve("config").resolve("early-access-registry.txt")

    val first = runLauncher(root, emptyMap(), "remoteDevHost", "-p", "0")
    assertTrue(first.contains("First start of the host: New UI is turned on"), first)
    assertEquals("ide.experimental.ui\ntrue\n", Files.readString(marker))

    val second = runLauncher(root, emptyMap(), "remoteDevHost", "-p", "0")
    assertFalse(second.contains("First start"), second)
    assertEquals("ide.experimental.ui\ntrue\n", Files.readString(marker))

    // The value 0 counts as false, and the marker file is rewritten with it, not only the current
    // session.
    val third = runLauncher(root, mapOf("REMOTE_DEV_NEW_UI_ENABLED" to "0"), "remoteDevHost", "-p", "0")
    assertTrue(third.contains("New UI from REMOTE_DEV_NEW_UI_ENABLED: false for this session"), third)
    assertEquals("ide.experimental.ui\nfalse\n", Files.readString(marker))
  }

  @Test
  fun `a value that is neither boolean nor 1 or 0 leaves the choice to the marker`(@TempDir root: Path) {
    val output = runLauncher(root, mapOf("REMOTE_DEV_NEW_UI_ENABLED" to "yes"), "remoteDevHost", "-p", "0")

    assertFalse(output.contains("New UI from"), output)
    assertTrue(output.contains("First start of the host: New UI is turned on"), output)
  }
}
