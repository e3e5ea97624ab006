package com.jetbrains.rdserver.links

/** The links that open this host's project from outside: the http link and the Gateway link over ssh. */
class RemoteLinkRegistry private constructor() {
  @Volatile
  var sshLinks: Pair<String, String>? = null
    private set

  fun registerSshLinks(httpLink: String, gatewayLink: String) {
    sshLinks = httpLink to gatewayLink
  }

  companion object {
    private val instance = RemoteLinkRegistry()

    fun getInstance(): RemoteLinkRegistry = instance
  }
}
