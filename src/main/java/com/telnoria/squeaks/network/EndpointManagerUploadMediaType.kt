/*
 * Gson type token that keeps the full generic result type, matching the Type argument that
 * uploadMedia expects.
 */
package com.telnoria.squeaks.network

import com.google.gson.reflect.TypeToken
import com.telnoria.squeaks.model.message.MediaReference
import com.telnoria.squeaks.model.webapi.WebAPIResult

class EndpointManagerUploadMediaType : TypeToken<WebAPIResult<MediaReference>>()
