package com.jetbrains.rdserver.lux.services

import com.intellij.openapi.diagnostic.Logger

/** The host side of the UI that thin clients show. */
class LuxHostService private constructor() {
  @Volatile
  var isWelcomeFramePostponed = false
    private set

  /** The welcome frame waits until a client joins, instead of showing on the host. */
  fun postponeWelcomeFrameShowing() {
    isWelcomeFramePostponed = true
    logger.info("The welcome frame is postponed until a client joins")
  }

  companion object {
    private val logger = Logger.getInstance(LuxHostService::class.java)
    private val instance = LuxHostService()

    fun getInstance(): LuxHostService = instance
  }
}
