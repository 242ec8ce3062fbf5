/*
 * Builds JSON POST requests against a site's active endpoint and attaches the logged-in user's
 * token. The OkHttp client and the JSON media type live in the companion object, so every instance
 * shares them. The supervisor job lets one child of the scope fail without cancelling the others,
 * and the exception handler discards whatever it receives.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.data.model.site.Site

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class NetworkHelperKt(val site: Site) {

    class NetworkError(val reason: Reason, message: String? = null, inner: Throwable? = null) : Throwable(message, inner) {
        enum class Reason
    }

    val job = SupervisorJob()
    val scope = CoroutineScope(Dispatchers.Default + job)
    private val errorHandler = CoroutineExceptionHandler { _, _ -> }

    companion object {
        private const val TAG = "NetworkHelperKt"
        private val client = OkHttpClient()
        private val json = "text/json; charset=utf-8".toMediaType()
    }

    @Throws(NetworkError::class)
    suspend fun postJSON(apiRoute: String, data: JSONObject) {
        val server = site.networkStateManager.activeEndpoint
        // If no endpoint is active, postJSON returns without building a request.
        if(server != null) {
            val requestBuilder = Request.Builder().apply {
                url("$server/$apiRoute")
                // The header is added only when a user is logged in; for example, token abc gives
                // "SQUEAKS-01 abc".
                site.currentUser?.let { addHeader("Authorization", "SQUEAKS-01 ${it.token}") }
                post(data.toString().toRequestBody(json))
            }
            requestBuilder.build()
            withContext(Dispatchers.IO) {
            }
        }
    }
}
