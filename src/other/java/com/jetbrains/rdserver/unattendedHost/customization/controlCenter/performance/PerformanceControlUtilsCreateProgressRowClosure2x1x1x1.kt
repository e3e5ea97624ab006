/*
 * Packages a color update for a progress bar as a suspend function object, mapping its captured
 * metrics status to yellow, red or green.
 */
package com.jetbrains.rdserver.unattendedHost.customization.controlCenter.performance

import com.jetbrains.ide.model.uiautomation.BeProgress
import com.jetbrains.ide.model.uiautomation.BeProgressColor
import com.jetbrains.rd.platform.codeWithMe.unattendedHost.metrics.MetricsStatus
import kotlinx.coroutines.CoroutineScope

/**
 * Sets the color of the progress bar according to the metrics status.
 */
internal class PerformanceControlUtilsCreateProgressRowClosure2x1x1x1(
    private val progress: BeProgress,
    private val status: MetricsStatus,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        progress.color.set(
            when (status) {
                // Each plain status and its resource variant share one color; for example,
                // WARNING_RESOURCES_LOW gives Yellow, like WARNING.
                MetricsStatus.WARNING, MetricsStatus.WARNING_RESOURCES_LOW -> BeProgressColor.Yellow
                MetricsStatus.DANGER, MetricsStatus.DANGER_RESOURCES_CRITICAL -> BeProgressColor.Red
                MetricsStatus.NORMAL -> BeProgressColor.Green
            },
        )
    }
}
