// Stand-in for the IntelliJ Platform: thrown when a running process is canceled.
package com.intellij.openapi.progress

import com.intellij.openapi.diagnostic.ControlFlowException

class ProcessCanceledException : RuntimeException(), ControlFlowException
