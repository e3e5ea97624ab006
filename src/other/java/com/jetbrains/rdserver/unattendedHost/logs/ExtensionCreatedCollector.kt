package com.jetbrains.rdserver.unattendedHost.logs

import com.jetbrains.ide.model.loggers.LoggerModel

private class ExtensionCreatedCollector(private val model: LoggerModel) {

  // Forwards every message of the shared message flow to the given logger model; never returns.
  suspend fun invokeSuspend(): Nothing {
    BackendMessagePoolExporter.getInstance().messageFlow.collect(LoggerMessageCollector(model))
  }

}
