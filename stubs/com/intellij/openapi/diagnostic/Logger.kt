// Stand-in for the IntelliJ Platform: the IDE log, one line per call on stderr.
package com.intellij.openapi.diagnostic

import java.time.LocalDateTime

class Logger private constructor(private val category: String) {
  fun trace(message: String?) = log("TRACE", message, null)

  fun info(message: String?) = log("INFO", message, null)

  fun warn(message: String?) = log("WARN", message, null)

  fun error(message: String?, t: Throwable? = null) = log("ERROR", message, t)

  private fun log(level: String, message: String?, t: Throwable?) {
    System.err.println("${LocalDateTime.now()} ${level.padStart(5)} - $category - $message" + (t?.let { " ($it)" } ?: ""))
  }

  companion object {
    fun getInstance(category: Class<*>): Logger = Logger("#" + category.name)
  }
}

/** An exception that only steers control flow and is not a failure of its own. */
interface ControlFlowException
