// Stand-in for the IntelliJ Platform: usage statistics, which this stand-in does not collect.
package com.intellij.featureStatistics.fusCollectors

object LifecycleUsageTriggerCollector {
  fun onIdeStart() {}
}
