/*
 * Calling it forwards the result pair's second element, an OperationResult, to the DataManager's
 * network-failure listeners.
 */
package com.telnoria.squeaks.model.site

import com.telnoria.squeaks.network.OperationResult

class RefreshDataFailure(private val manager: DataManager,
                         private val result: Pair<*, OperationResult>) {
    operator fun invoke() {
        manager.notifyNetworkFailureListeners(result.second)
    }
}
