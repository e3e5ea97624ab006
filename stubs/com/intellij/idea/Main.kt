// Stand-in for the IntelliJ Platform: the IDE's own main, which loads this plug-in and runs one of its starters.
package com.intellij.idea

import com.intellij.ide.ApplicationInitializedListener
import com.intellij.ide.CommandLineProcessor
import com.intellij.ide.PluginRegistry
import com.intellij.ide.findStarter
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModernApplicationStarter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import kotlin.concurrent.thread
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.system.exitProcess

fun main(args: Array<String>) {
  val app = try {
    startApplication(args.toList())
  }
  catch (e: Throwable) {
    System.err.println("Start failed: $e")
    exitProcess(1)
  }
  thread(isDaemon = true, name = "Console") { readConsole(app, System.`in`.bufferedReader()) }
  app.waitForExit()
  exitProcess(0)
}

/**
 * Runs the starter whose id is the first argument: premain, the application with its EDT, the registered
 * application-initialized listeners, then start. Returns the running application.
 */
fun startApplication(args: List<String>): Application {
  val starter = args.firstOrNull()?.let { findStarter(it) }
                ?: throw IllegalArgumentException("Usage: java -jar unattended-host.jar <command> [arguments...]; commands: " +
                                                  PluginRegistry.entries("appStarter").joinToString { it.getAttribute("id") })
  AppMode.setFlags(args)
  starter.premain(args)
  val app = Application(starter.isHeadless)
  ApplicationManager.setApplication(app)
  try {
    runBlocking {
      for (listener in PluginRegistry.entries("applicationInitializedListener")) {
        (PluginRegistry.newInstance(listener.getAttribute("implementation")) as ApplicationInitializedListener).execute()
      }
      if (starter is ModernApplicationStarter) {
        starter.start(args)
      }
      else {
        withContext(if (starter.requiredModality == ApplicationStarter.NOT_IN_EDT) EmptyCoroutineContext else Dispatchers.EDT) {
          starter.main(args)
        }
      }
    }
  }
  catch (e: Throwable) {
    app.exit(true, true, false)
    throw e
  }
  return app
}

/** The user at the console: `exit` asks the IDE to exit, any other line is a later command line for the running IDE. */
fun readConsole(app: Application, input: BufferedReader) {
  for (line in input.lineSequence()) {
    if (line.trim() == "exit") {
      app.exit(false, false, false)
    }
    else if (line.isNotBlank()) {
      val result = runBlocking {
        CommandLineProcessor.processExternalCommandLine(line.trim().split(Regex("\\s+")), System.getProperty("user.dir")).future.await()
      }
      println(result.message ?: "Exit code ${result.exitCode}")
    }
    if (app.isExited) return
  }
}
