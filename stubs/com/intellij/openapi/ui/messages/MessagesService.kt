// Stand-in for the IntelliJ Platform: message dialogs, printed on stdout and answered with their first option.
package com.intellij.openapi.ui.messages

import com.intellij.openapi.project.Project
import javax.swing.Icon

class MessagesService private constructor() {
  fun showMessageDialog(project: Project?, message: String, title: String?, options: Array<String>, icon: Icon?, doNotAskOption: Any?): Int {
    println("[$title] $message ${options.joinToString(" ") { "[$it]" }} -> ${options.first()}")
    return 0
  }

  companion object {
    private val instance = MessagesService()

    fun getInstance(): MessagesService = instance
  }
}
