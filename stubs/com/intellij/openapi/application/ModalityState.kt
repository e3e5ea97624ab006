// Stand-in for the IntelliJ Platform: modality states and the EDT coroutine dispatcher.
package com.intellij.openapi.application

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * This stub offers only any(), unlike the IntelliJ Platform, whose ModalityState also has
 * nonModal() and defaultModalityState().
 */
class ModalityState private constructor() {
  companion object {
    private val ANY = ModalityState()

    fun any(): ModalityState = ANY
  }
}

private class ModalityStateElement(val state: ModalityState) : AbstractCoroutineContextElement(ModalityStateElement) {
  companion object Key : CoroutineContext.Key<ModalityStateElement>
}

fun ModalityState.asContextElement(): CoroutineContext.Element = ModalityStateElement(this)

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineDispatcher
  get() = ApplicationManager.getApplication().edtDispatcher
