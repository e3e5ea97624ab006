package com.jetbrains.rdserver.unattendedHost

import java.nio.file.Files
import java.nio.file.Path

/**
 * Link [linkPath] as a symbolic link to [ideHome]
 */
private fun unattendedRegisterBackendLocationStarterProcessExternalCommandLine3(linkPath: Path, ideHome: Path): Path {
  UnattendedHostRemoteControlHandler.isBypassEnabled()

  return Files.createSymbolicLink(linkPath, ideHome)
}
