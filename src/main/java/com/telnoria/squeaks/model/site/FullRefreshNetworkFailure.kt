/*
 * Invoking it passes the pair's OperationResult, its second slot, to the DataManager's
 * network-failure listeners; the first is ignored.
 */
package com.telnoria.squeaks.model.site

import com.telnoria.squeaks.network.OperationResult

internal class FullRefreshNetworkFailure(private val preferencesResult: Pair<*, OperationResult>,
                                         private val manager: DataManager) {
    operator fun invoke() {
        manager.notifyNetworkFailureListeners(preferencesResult.second)
    }
}
