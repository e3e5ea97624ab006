// Stand-in for the IntelliJ Platform: the http and Gateway links that open a project over ssh.
package com.intellij.remoteDev.util

import java.net.URLEncoder

class SshLinkConnectionDetails(
  private val idePath: String,
  private val projectPath: String,
  private val host: String,
  private val port: Int,
  private val user: String,
) {
  fun toParams(): Map<String, String> = linkedMapOf(
    "type" to "ssh", "deploy" to "false", "host" to host, "port" to port.toString(), "user" to user,
    "projectPath" to projectPath, "idePath" to idePath)
}

object RemoteDevProtocolUtil {
  fun createHttpUrl(params: Map<String, String>): String = "https://code-with-me.jetbrains.com/remoteDev#" + fragment(params)

  fun createGatewayUrl(params: Map<String, String>): String = "jetbrains-gateway://connect#" + fragment(params)

  private fun fragment(params: Map<String, String>): String =
    params.entries.joinToString("&") { (name, value) -> name + "=" + URLEncoder.encode(value, Charsets.UTF_8) }
}
