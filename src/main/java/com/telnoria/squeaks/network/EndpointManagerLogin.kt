/*
 * Adds a suspending login that packs both credentials into a map and returns the WebAPIResult from
 * squeaksAPICommon.login.
 */
package com.telnoria.squeaks.network

import com.telnoria.squeaks.model.UserLogin
import com.telnoria.squeaks.model.webapi.WebAPIResult

suspend fun EndpointAPI.login(accountName: String, password: String): WebAPIResult<UserLogin> {
    // The map keys accountName and password label each credential for squeaksAPICommon.login.
    val postData: HashMap<String, Any> = HashMap<String, Any>().apply {
        put("accountName", accountName)
        put("password", password)
    }
    return squeaksAPICommon.login(postData)
}
