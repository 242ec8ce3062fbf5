/*
 * Invoking it passes metricsResult's second element, an OperationResult, to the DataManager's
 * network-failure listeners.
 */
package com.telnoria.squeaks.model.site

import com.telnoria.squeaks.network.OperationResult

internal class RefreshMetricsFailure(private val manager: DataManager,
                                     private val metricsResult: Pair<*, OperationResult>) {
    operator fun invoke() {
        manager.notifyNetworkFailureListeners(metricsResult.second)
    }
}
