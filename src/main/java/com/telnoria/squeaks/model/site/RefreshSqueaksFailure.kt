/*
 * Each invocation notifies the DataManager's network-failure listeners with squeaksResult's
 * OperationResult; the pair's first element goes unused.
 */
package com.telnoria.squeaks.model.site

import com.telnoria.squeaks.network.OperationResult

internal class RefreshSqueaksFailure(private val manager: DataManager,
                                     private val squeaksResult: Pair<*, OperationResult>) {
    operator fun invoke() {
        manager.notifyNetworkFailureListeners(squeaksResult.second)
    }
}
