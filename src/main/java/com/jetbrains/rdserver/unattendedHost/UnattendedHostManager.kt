package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Key
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.ports.RdPort
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.UUID

/**
 * The unattended host: the server socket that thin clients join through, its join token and the projects it opens.
 */
class UnattendedHostManager private constructor() {
  class PortAndAddress(val address: Pair<InetAddress, Int>)

  @Volatile
  private var unattendedMode = false
  private var serverSocket: ServerSocket? = null
  private var joinToken: String? = null

  val isUnattendedMode: Boolean
    get() = unattendedMode

  fun setUnattendedMode(value: Boolean) {
    unattendedMode = value
    logger.info("Unattended mode: $value")
  }

  /** Binds the host once, on the address (loopback when none) and the port; a later call returns the same binding. */
  @Synchronized
  fun initUnattendedMode(address: InetAddress?, port: RdPort): PortAndAddress {
    val socket = serverSocket ?: ServerSocket().also { socket ->
      val portNumber = when (port) {
        is FixedPort -> port.port
      }
      try {
        socket.bind(InetSocketAddress(address ?: InetAddress.getLoopbackAddress(), portNumber))
      }
      catch (e: Exception) {
        socket.close()
        throw e
      }
      serverSocket = socket
      joinToken = UUID.randomUUID().toString()
    }
    return PortAndAddress(socket.inetAddress to socket.localPort)
  }

  /** The tcp link that a thin client joins with: the bound host and port and the join token; null before the host is bound. */
  @Synchronized
  fun remoteDevDirectLink(): String? {
    val socket = serverSocket ?: return null
    val host = socket.inetAddress.hostAddress.let { if (':' in it) "[$it]" else it }
    return "tcp://$host:${socket.localPort}#jt=$joinToken"
  }

  fun openProject(path: String): Project =
    ProjectManager.getInstance().loadAndOpenProject(path) ?: throw IllegalStateException("Cannot open the project at $path")

  companion object {
    private val logger = Logger.getInstance(UnattendedHostManager::class.java)
    private val instance = UnattendedHostManager()

    /** The path of the project on the backend, kept on the project that the host opened. */
    val UNATTENDED_HOST_PROJECT_LINK_KEY: Key<String> = Key.create("UNATTENDED_HOST_PROJECT_LINK_KEY")

    val shouldTrustAllProjects: Boolean
      get() = toBooleanWithNumerics(System.getenv("REMOTE_DEV_TRUST_PROJECTS")) == true

    fun getInstance(): UnattendedHostManager = instance

    /** true/false or 1/0; null for anything else. */
    fun toBooleanWithNumerics(value: String?): Boolean? = when (value?.lowercase()) {
      "true", "1" -> true
      "false", "0" -> false
      else -> null
    }
  }
}
