// Stand-in for the IntelliJ Platform: hands a later command line to the starter it names, or opens its project folders.
package com.intellij.ide

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.openProjectFolders
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class CommandLineProcessorResult(val project: Project?, val future: Deferred<CliResult>)

object CommandLineProcessor {
  suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CommandLineProcessorResult {
    val starter = args.firstOrNull()?.let { findStarter(it) }
    if (starter != null && starter.canProcessExternalCommandLine()) {
      return CommandLineProcessorResult(null, CompletableDeferred(starter.processExternalCommandLine(args, currentDirectory)))
    }
    val project = openProjectFolders(args, currentDirectory).firstOrNull()
    val result = if (project == null) CliResult(1, "No project folder in $args") else CliResult(0, "Opened ${project.basePath}")
    return CommandLineProcessorResult(project, CompletableDeferred(result))
  }
}
