/*
 * Uploads a byte array as a single multipart form part and parses the raw response body with Gson
 * into a media reference result. The caller passes the Type so that Gson keeps the generic
 * arguments of the result.
 */
package com.telnoria.squeaks.network

import com.google.gson.Gson
import com.telnoria.squeaks.model.message.MediaReference
import com.telnoria.squeaks.model.webapi.WebAPIResult

import java.lang.reflect.Type

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

suspend fun EndpointAPI.uploadMedia(fileName: String, dataType: String, data: ByteArray, type: Type) : WebAPIResult<MediaReference> {

    val gson = Gson()

    val mPart = MultipartBody.Part.createFormData(
        "",
        fileName,
        RequestBody.create(dataType.toMediaType() , data)
    )

    val response = squeaksAPICommon.uploadFile(mPart)
    // The non-null assertion throws if uploadFile returns no body, and Gson throws if the body is
    // not valid JSON.
    return gson.fromJson<WebAPIResult<MediaReference>>( response!!.string() , type )
}
