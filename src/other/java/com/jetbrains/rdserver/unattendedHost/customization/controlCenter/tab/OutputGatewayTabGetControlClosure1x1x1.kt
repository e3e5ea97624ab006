/*
 * A suspendable closure that waits two seconds, reads the output tab's logs, then writes them into
 * the text control on the UI thread within the given lifetime, suspending until that write
 * finishes.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter.tab

import com.intellij.openapi.rd.util.launchOnUi
import com.jetbrains.ide.model.uiautomation.BeTextControlWithLanguage
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Constants
private const val LOG_UPDATE_DELAY_MS = 2000L

internal class OutputGatewayTabGetControlClosure1x1x1(private val outputGatewayTab: OutputGatewayTab,
                                                       private val lifetime: Lifetime,
                                                       private val thisApply: BeTextControlWithLanguage) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // Each invocation waits once and fetches once; nothing here repeats the update.
    delay(LOG_UPDATE_DELAY_MS)
    // Read in the caller's coroutine context, before switching to the UI thread.
    val logs = outputGatewayTab.getLogs()
    // Push the collected logs into the text control on the UI thread and wait for it
    lifetime.launchOnUi { thisApply.textControl.text.set(logs) }.join()
  }
}
