package com.jetbrains.rdserver.unattendedHost.ide

import com.intellij.idea.AppMode
import com.intellij.platform.ide.core.customization.IdeLifecycleUiCustomization

/**
 * Exit confirmation is only shown when the IDE is not running as a remote development host.
 */
class BackendSplitIdeLifecycleUiCustomization : IdeLifecycleUiCustomization() {
  override val canShowExitConfirmation: Boolean
    get() = !AppMode.isRemoteDevHost()
}
