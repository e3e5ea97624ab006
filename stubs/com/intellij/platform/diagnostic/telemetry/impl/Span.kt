// Stand-in for the IntelliJ Platform: a tracing span around a piece of start-up work; here it only runs the work.
package com.intellij.platform.diagnostic.telemetry.impl

@Suppress("UNUSED_PARAMETER")
inline fun <T> span(name: String, action: () -> T): T = action()
