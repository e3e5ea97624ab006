package com.jetbrains.rdserver.unattendedHost.settings.shared

import java.nio.file.Path

/** The config folder shared between hosts, set by the `idea.shared.config.path` property; null when none is set. */
internal fun getSharedConfigDir(): Path? =
  System.getProperty("idea.shared.config.path")?.takeIf { it.isNotBlank() }?.let { Path.of(it) }
