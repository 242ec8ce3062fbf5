/*
 * Describes the outcome of a network operation as a success flag plus a failure category and an
 * optional free-text reason. FailReason maps HTTP status codes and common exceptions to
 * categories. Each category carries a readable phrase that getVerbose appends to a prefix supplied
 * by the caller.
 */
package com.telnoria.squeaks.network

import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

data class OperationResult(val isSuccess: Boolean, val failReason: FailReason = FailReason.NONE, val customFailReason: String? =  null) {

    enum class FailReason(private val verbose: String) {
        NONE(""), NOT_FOUND("the resource was not found."), NOT_AUTHORIZED("the user was not authorized. Ensure that your login credentials are correct."),
        SERVER_ERROR("the server encountered an error while processing the request."), FORBIDDEN("the server forbade the request."),
        NO_NETWORK_CONNECTION("there is no network connection currently available."), NOT_LOGGED_IN("no user is logged into the server."),
        MALFORMED_URL("the URL to the resource is malformed."), TIMEOUT("connection with the server timed out."),
        OTHER("process failed for reasons unknown."), MALFORMED_RESPONSE("the server's response was malformed."),
        UNKNOWN_HOST("the hostname of the server could not be resolved."), BAD_REQUEST("the server rejected the request.");

        /**
         * For example, getVerbose("Upload failed") on TIMEOUT yields "Upload failed; connection
         * with the server timed out."
         */
        fun getVerbose(prefix: String) = "$prefix; $verbose"

        companion object {
            fun fromCode(code: Int): FailReason {

                // Only 200, 400, 401, 403, 404 and 408 are mapped; any other code, such as 500 or
                // 201, becomes OTHER.
                return when (code) {
                    200 -> NONE
                    408 -> TIMEOUT
                    400 -> BAD_REQUEST
                    401 -> NOT_AUTHORIZED
                    403 -> FORBIDDEN
                    404 -> NOT_FOUND
                    else -> OTHER
                }
            }

            fun fromException(e: Exception): FailReason {

                // Retrofit HTTP errors go through fromCode using their status, so a 404
                // HttpException yields NOT_FOUND; any other exception type becomes OTHER.
                return when (e) {
                    is HttpException -> fromCode(e.code())
                    is UnknownHostException -> UNKNOWN_HOST
                    is SocketTimeoutException -> TIMEOUT
                    else -> OTHER
                }
            }
        }
    }
}
