/*
 * Builds a Retrofit client for one server base URL and exposes it as squeaksAPI. Each request
 * passes through an OkHttp interceptor that adds an Authorization header whenever authToken is
 * set. isReachable probes the version endpoint off the main thread and turns any failure into
 * false.
 */
package com.telnoria.squeaks.data.model.site

import android.util.Log
import com.google.gson.GsonBuilder
import com.telnoria.squeaks.network.SqueaksAPI
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class EndpointAPI(endpointURL: String, authToken: String?) {

    val squeaksAPI : SqueaksAPI
    var authToken : String? = authToken


    init {
        val httpClient = OkHttpClient.Builder()
        // The token is read on every request rather than when the client is built, so changing
        // authToken affects later calls without rebuilding Retrofit.
        httpClient.addInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                if (this@EndpointAPI.authToken != null) {
                    val originalRequest = chain.request()
                    val requestWithHeaders = originalRequest.newBuilder()
                        .addHeader("Authorization", "SQUEAKS-01 ${this@EndpointAPI.authToken}")
                        .build()
                    return chain.proceed(requestWithHeaders)
                }
                else
                    return chain.proceed(chain.request())
            }
        })
        // Connecting and reading each time out after 30 seconds, which also bounds how long
        // isReachable can wait.
        httpClient.connectTimeout(30, TimeUnit.SECONDS)
        httpClient.readTimeout(30, TimeUnit.SECONDS)

        val gson = GsonBuilder()
            .setLenient()
            .create()

        val client = httpClient.build()

        // The scalars converter is registered before Gson, so String responses such as getVersion
        // come back raw instead of being parsed as JSON.
        val retrofit = Retrofit.Builder()
            .baseUrl(endpointURL)
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()

        squeaksAPI = retrofit.create(SqueaksAPI::class.java)
    }

    /**
     * Will return:
     *  true: if request to version endpoint returns a successful response
     *  false: if the response is unsuccessful or the attempt throws exception (for any reason);
     */
    suspend fun isReachable() : Boolean {
        var response : retrofit2.Response<String>? = null

        // The await runs on the IO dispatcher, and any exception leaves response null.
        withContext(Dispatchers.IO) {
            try {
                response = squeaksAPI.getVersion().await()
            } catch (ex : Exception) {
                Log.e(TAG, "Error attempting to determine if server can be reached.", ex)
            }
        }
        // A null response or a non-2xx status both give false.
        return response?.isSuccessful ?: false
    }

    companion object {
        private const val TAG = "EndpointAPI"
    }
}
