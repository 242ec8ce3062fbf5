package com.telnoria.squeaks.network

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Returns the raw Response, so callers must check the HTTP status themselves.
 */
suspend fun EndpointAPI.login(accountName: String, password: String): Response<ResponseBody> {
    // Credentials go as a map keyed "accountName" and "password".
    val postData: HashMap<String, String> = HashMap<String, String>().apply {
        put("accountName", accountName)
        put("password", password)
    }
    return squeaksAPICommon.login(postData)
}
