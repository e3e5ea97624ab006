// Stand-in for the IntelliJ Platform: the customization of the IDE's start and exit, an application service.
package com.intellij.platform.ide.core.customization

import com.intellij.util.application

open class IdeLifecycleUiCustomization {
  open val canShowExitConfirmation: Boolean
    get() = true

  companion object {
    fun getInstance(): IdeLifecycleUiCustomization =
      application.getService(IdeLifecycleUiCustomization::class.java) ?: IdeLifecycleUiCustomization()
  }
}
