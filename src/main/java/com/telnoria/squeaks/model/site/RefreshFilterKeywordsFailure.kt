/*
 * Invoking it sends the pair's OperationResult to the DataManager's network-failure listeners.
 */
package com.telnoria.squeaks.model.site

import com.telnoria.squeaks.network.OperationResult

internal class RefreshFilterKeywordsFailure(private val manager: DataManager,
                                            private val filterKeywordsResult: Pair<*, OperationResult>) {
    operator fun invoke() {
        // Only second is read; first may be anything.
        manager.notifyNetworkFailureListeners(filterKeywordsResult.second)
    }
}
