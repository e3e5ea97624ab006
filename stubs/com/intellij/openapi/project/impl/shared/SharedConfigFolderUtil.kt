// Stand-in for the IntelliJ Platform: watches a shared config folder and logs each change it sees.
package com.intellij.openapi.project.impl.shared

import com.intellij.openapi.diagnostic.Logger
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds
import kotlin.concurrent.thread

object SharedConfigFolderUtil {
  private val logger = Logger.getInstance(SharedConfigFolderUtil::class.java)

  fun installFsWatcher(configFolder: Path) {
    Files.createDirectories(configFolder)
    val watcher = FileSystems.getDefault().newWatchService()
    configFolder.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY,
                          StandardWatchEventKinds.ENTRY_DELETE)
    logger.info("Watching the shared config folder $configFolder")
    thread(isDaemon = true, name = "Shared config folder watcher") {
      while (true) {
        val key = watcher.take()
        for (event in key.pollEvents()) {
          logger.info("Shared config folder changed: ${event.kind().name()} ${configFolder.resolve(event.context() as Path)}")
        }
        key.reset()
      }
    }
  }
}
