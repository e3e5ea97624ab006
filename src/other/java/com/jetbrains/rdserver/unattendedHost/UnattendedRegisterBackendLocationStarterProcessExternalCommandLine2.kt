package com.jetbrains.rdserver.unattendedHost

import java.nio.file.Files
import java.nio.file.Path

/**
 * Create [userProvidedDist] directory if it doesn't exist
 */
private fun unattendedRegisterBackendLocationStarterProcessExternalCommandLine2(userProvidedDist: Path): Path {
  UnattendedHostRemoteControlHandler.isCheckEnabled()

  return Files.createDirectories(userProvidedDist)
}
