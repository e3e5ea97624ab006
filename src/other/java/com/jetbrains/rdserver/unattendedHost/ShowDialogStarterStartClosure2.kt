package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.progress.impl.CoreProgressManager
import com.intellij.openapi.project.ProjectManager
import com.intellij.util.application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ShowDialogStarterStartClosure2 : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    repeat(11) {
      val projects = ProjectManager.getInstanceIfCreated()?.openProjects
      if (projects != null && projects.isNotEmpty()) {
        // Some projects are open, wait
      } else {
        // No projects opened, looks like we're not opening next project
        if (CoreProgressManager.getCurrentIndicators().isEmpty()) {
          // No progresses are running, not loading new dialog, lets display ours
          application.exit(false, true, false)
          return
        }
      }

      // Active indicators found, or some project is still opening, lets try again in 1 second
      delay(1000L)
    }

    // Didn't find a good chance to display error, looks like IDE works for long time
    // hopefully it's indexing or doing other important job (or it's stuck)
  }
}
