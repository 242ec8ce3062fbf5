/*
 * Routes the result of each paged metrics request back to its MetricsManager. On success the array
 * goes to processJsonArray, which parses it and asks for the next page. On failure it marks the
 * refresh failed, builds a readable message from the fail reason, clears the refreshing flag and
 * notifies change listeners.
 */
package com.telnoria.squeaks.data.model.message.metric

import com.telnoria.squeaks.network.NetworkHelper
import com.telnoria.squeaks.network.NetworkHelper.FailReason
import com.telnoria.squeaks.network.NetworkHelper.FailReason.*
import org.json.JSONArray

class MetricsCallback(val manager: MetricsManager) : NetworkHelper.ArrayJsonCallback {
    override fun onSuccess(jsonArray: JSONArray?) {
        manager.processJsonArray(jsonArray)
    }

    override fun onFail(failReason: FailReason?, failDetails: String?) {
        manager.isRefreshSuccessful = false
        manager.refreshFailMessage = "Unable to retrieve metrics from server"
        // For example, TIMEOUT yields "Unable to retrieve metrics from server; connection to
        // server timed out." A null or unlisted reason falls back to failDetails, or to "reason
        // unknown." when that is null too.
        manager.refreshFailMessage += when (failReason) {
            NO_NETWORK_CONNECTION -> "; no network connection is available."
            NOT_FOUND -> "; server was not found."
            UNKNOWN_HOST -> "; host is unknown."
            NOT_LOGGED_IN -> "; there is no user logged in."
            NOT_AUTHORIZED -> "; user is not authorized."
            MALFORMED_URL -> "; URL to server is malformed."
            TIMEOUT -> "; connection to server timed out."
            SERVER_ERROR -> "; the SQUEAKS server encountered an error processing the request."
            JSON_ERROR -> "; there was an error parsing the response from the server."
            CANCELLED -> "; the request to the server was cancelled."
            CONFLICT -> "; there was an unresolvable conflict with the server."
            CONNECT_ERROR -> "; there was an error connecting to the server."
            REFUSED -> "; the connection with the server was refused."
            else -> "; " + (failDetails ?: "reason unknown.")
        }
        // Clearing the flag lets the next refresh call start a new request instead of returning
        // early.
        manager.isRefreshing = false

        manager.notifyOnChangeListeners()
    }
}
