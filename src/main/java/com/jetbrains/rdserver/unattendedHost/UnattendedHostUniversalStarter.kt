/*
 * Starts a remote-development host, then hands the rest of the command line to another application
 * starter. Arguments lose their first element and anything removed by
 * UnattendedStarterUtil.stripRemoteDevArguments. The delegate is chosen from the new first
 * argument. Both premain and start run the UnattendedStarterUtil setup before delegating. Command
 * lines sent to an already running instance are cleaned the same way and passed to
 * CommandLineProcessor.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.ide.CommandLineProcessor
import com.intellij.ide.findStarter
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.asContextElement
import com.jetbrains.rdserver.ports.RdDefaults
import com.jetbrains.rdserver.ports.RdPort
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class UnattendedHostUniversalStarter : ModernApplicationStarter() {
  /**
   * Passed to UnattendedStarterUtil.start; subclasses override it to use another port.
   */
  open val defaultPort: RdPort = RdDefaults.DEFAULT

  override val isHeadless: Boolean = false

  /**
   * For example, ["cmd", "foo", "x"] becomes ["foo", "x"], minus any stripped remote-dev
   * arguments.
   */
  private fun getCleanedArguments(args: List<String>): List<String> =
    UnattendedStarterUtil.stripRemoteDevArguments(args.drop(1)).toList()

  override fun canProcessExternalCommandLine(): Boolean = true

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val externalCommandLineArgs = getCleanedArguments(args)
    return CommandLineProcessor.processExternalCommandLine(externalCommandLineArgs, currentDirectory).future.await()
  }

  override fun premain(args: List<String>) {
    UnattendedStarterUtil.premain()
    val externalCommandLineArgs = getCleanedArguments(args)
    getDelegateStarter(externalCommandLineArgs).premain(externalCommandLineArgs)
  }

  override suspend fun start(args: List<String>) {
    // Gets the arguments before stripping, so the remote-dev arguments are still there.
    UnattendedStarterUtil.start(defaultPort, args.drop(1))

    val externalCommandLineArgs = getCleanedArguments(args)
    beforeDelegatingInStart(externalCommandLineArgs)

    val delegate: ApplicationStarter = getDelegateStarter(externalCommandLineArgs)
    // Modern delegates suspend in the current context; legacy ones need a dispatcher matching
    // requiredModality.
    if (delegate is ModernApplicationStarter) {
      delegate.start(externalCommandLineArgs)
    }
    else {
      val dispatcher = when (delegate.requiredModality) {
        ApplicationStarter.NOT_IN_EDT -> EmptyCoroutineContext
        // Runs on the EDT even while a modal dialog is showing.
        ApplicationStarter.ANY_MODALITY -> Dispatchers.EDT + ModalityState.any().asContextElement()
        else -> Dispatchers.EDT // includes ApplicationStarter.NON_MODAL
      }
      withContext(dispatcher) {
        delegate.main(externalCommandLineArgs)
      }
    }
  }

  /**
   * Runs after host setup and before the delegate is resolved; it does nothing by default.
   */
  open suspend fun beforeDelegatingInStart(args: List<String>) {
  }

  // The first argument may name a registered starter; otherwise the regular IDE starter is used
  private fun getDelegateStarter(args: List<String>): ApplicationStarter {
    return args.getOrNull(0)?.let { findStarter(it) } ?: IdeStarter()
  }
}
