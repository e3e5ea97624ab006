/*
 * A singleton reader that takes memory figures from the platform OperatingSystemMXBean. Each
 * memory getter returns null unless CGroupMetricsReader.acceptingPort() is non-null and
 * getMxBean() supplies a bean.
 */
package com.jetbrains.rdserver.unattendedHost.metrics

import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import com.sun.management.OperatingSystemMXBean
import java.io.File

object DefaultCGroupMetricsReader : CGroupMetricsReader() {
    /**
     * This is fixed at true, so isAcceptable() always reports this reader as usable.
     */
    private val isAcceptable: Boolean = true

    override fun isAcceptable(): Boolean = isAcceptable

    override fun getMemoryUsed(): Long? {
        val acceptingPort: Array<ForwardedPortUiData>? = CGroupMetricsReader.acceptingPort()
        if (acceptingPort == null) return null
        val bean: OperatingSystemMXBean = getMxBean() ?: return null
        // With a total of 8 GiB and 3 GiB free, this returns 5 GiB.
        return bean.totalMemorySize - bean.freeMemorySize
    }

    override fun getAvailableMemory(): Long? {
        val acceptingPort: Array<ForwardedPortUiData>? = CGroupMetricsReader.acceptingPort()
        if (acceptingPort == null) return null
        val bean: OperatingSystemMXBean = getMxBean() ?: return null
        // Returns the total memory size, not the free size.
        return bean.totalMemorySize
    }

    override fun getMemoryStatFile(): File = File("")
}
