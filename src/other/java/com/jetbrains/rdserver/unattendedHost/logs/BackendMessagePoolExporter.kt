/*
 * Creates one module-wide logger, registered under the exporter class's name.
 */
package com.jetbrains.rdserver.unattendedHost.logs

import com.intellij.openapi.diagnostic.Logger

internal val logger = Logger.getInstance(BackendMessagePoolExporter::class.java)
