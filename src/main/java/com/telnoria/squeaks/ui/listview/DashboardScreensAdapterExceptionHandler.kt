/*
 * Logs any uncaught coroutine exception, with its stack trace, under the tag DBSAdapter; nothing
 * is rethrown or retried here, so the failure only shows in the log.
 */
package com.telnoria.squeaks.ui.listview

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class DashboardScreensAdapterExceptionHandler(key: CoroutineContext.Key<*>
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("DBSAdapter", "An error occurred in a coroutine.", exception)
    }
}
