package com.jetbrains.rdserver.ports

/** The port the remote-dev server listens on. */
sealed interface RdPort

data class FixedPort(val port: Int) : RdPort

object RdDefaults {
  val DEFAULT: RdPort = FixedPort(5990)
}
