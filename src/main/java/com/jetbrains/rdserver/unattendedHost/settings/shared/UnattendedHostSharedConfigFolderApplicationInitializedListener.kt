package com.jetbrains.rdserver.unattendedHost.settings.shared

import com.intellij.ide.ApplicationInitializedListener
import com.intellij.openapi.project.impl.shared.SharedConfigFolderUtil

/**
 * Installs a file system watcher on the shared config folder, if one is configured.
 */
internal class UnattendedHostSharedConfigFolderApplicationInitializedListener : ApplicationInitializedListener {

    override suspend fun execute() {
        // With no shared config dir configured, this returns early and no watcher is installed.
        val configFolder = getSharedConfigDir() ?: return

        SharedConfigFolderUtil.installFsWatcher(configFolder)
    }
}
