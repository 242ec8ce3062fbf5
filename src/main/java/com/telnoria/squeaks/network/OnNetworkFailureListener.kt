/*
 * Callback interface that hands an OperationResult describing a network failure to the caller.
 */
package com.telnoria.squeaks.network

interface OnNetworkFailureListener {
    fun onNetworkFailure(operationResult: OperationResult)
}
