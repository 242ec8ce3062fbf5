/*
 * Logs an uncaught coroutine exception under the MetricsManager tag; the caller supplies its
 * context key, which must be CoroutineExceptionHandler for launch to use it.
 */
package com.telnoria.squeaks.data.model.message.metric

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class MetricsExceptionHandler(onKey: CoroutineContext.Key<*>) : CoroutineExceptionHandler, AbstractCoroutineContextElement(onKey) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("MetricsManager", "Error in coroutine.", exception)
    }
}
