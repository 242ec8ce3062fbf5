/*
 * Wraps a base URL and optional token into a Retrofit SqueaksAPICommon client whose OkHttp
 * interceptor adds a "SQUEAKS-01" Authorization header. Assigning authToken, including once in
 * init, rebuilds the client. canConnect then probes the version call to decide whether the
 * endpoint is usable.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.model.Version
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/*
This class handles the process of establishing a connection with an endpoint:

It allows us to just do this:

val api = EndpointAPI(url, token)
if (api.canConnect()) { ...
*/
class EndpointAPI(val endpointURL: URL, authToken: String?) {

    // Changing the token rebuilds the API client
    var authToken: String? = null
        set(value) {
            field = value
            squeaksAPICommon = buildClient()
        }

    lateinit var squeaksAPICommon: SqueaksAPICommon

    init {
        // Assigning through the setter is what initializes the lateinit squeaksAPICommon; storing
        // the constructor parameter alone would leave it unset.
        this.authToken = authToken
    }

    suspend fun canConnect() = try {
        // True only when Version.parse accepts the returned text and gives a non-null value.
        Version.parse(squeaksAPICommon.getVersion()) != null
    } catch (t: Throwable) {
        // Any Throwable, such as a timeout or HTTP failure, is reported as false instead of
        // propagating.
        false
    }

    private fun buildClient(): SqueaksAPICommon {
        val client = OkHttpClient.Builder().apply {
            addInterceptor(Interceptor {
                // The token is read when each request is sent; with a null token the request
                // passes through unchanged.
                it.proceed(
                        authToken?.let { token ->
                            val newRequest = it.request().newBuilder()
                                    .addHeader("Authorization", "SQUEAKS-01 $token")
                                    .build()
                            newRequest
                        } ?: it.request()
                )
            })
            connectTimeout(10, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)

        }.build()

        return Retrofit.Builder().also {
            it.baseUrl(endpointURL.toString())
            it.client(client)
            // Scalars is registered before Gson, so String results are taken as raw text rather
            // than parsed as JSON.
            it.addConverterFactory(ScalarsConverterFactory.create())
            it.addConverterFactory(GsonConverterFactory.create())
        }.build().create(SqueaksAPICommon::class.java)
    }

}
