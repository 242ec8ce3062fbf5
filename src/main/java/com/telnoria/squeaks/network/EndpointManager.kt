/*
 * Routes one site's web API calls through whichever of its endpoints can currently connect. The
 * constructor builds the endpoint list from the site's direct and gateway URLs and sets
 * checkState, so the next call probes the endpoints in that order and keeps the first that
 * connects in bestEndpoint. Every public call goes through doWebGet or doWebOperation, which run
 * on the IO dispatcher, pick the endpoint, run the request and pair the value with an
 * OperationResult. A thrown exception sets checkState again and triggers one retry, and a
 * main-looper timer sets it again every five minutes.
 */
package com.telnoria.squeaks.network

import android.os.Handler
import android.os.Looper

import com.google.gson.reflect.TypeToken

import com.telnoria.squeaks.model.Principal
import com.telnoria.squeaks.model.Team
import com.telnoria.squeaks.model.UserLogin
import com.telnoria.squeaks.model.Version
import com.telnoria.squeaks.model.message.MediaReference
import com.telnoria.squeaks.model.message.escalation.EscalationWorkflow
import com.telnoria.squeaks.model.message.metric.Metric
import com.telnoria.squeaks.model.message.squeak.Squeak
import com.telnoria.squeaks.model.message.squeak.SqueakTemplate
import com.telnoria.squeaks.model.message.workflow.Workflow
import com.telnoria.squeaks.model.site.Site
import com.telnoria.squeaks.model.tv.Channel
import com.telnoria.squeaks.model.tv.Client
import com.telnoria.squeaks.model.webapi.WebAPIResult

import java.lang.reflect.Type
import java.util.LinkedList
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import com.telnoria.squeaks.model.message.Comment

/**
 * Each public method returns a Pair whose first value is null on any failure, with the reason
 * carried in the OperationResult.
 */
class EndpointManager(val site: Site) {

    /**
     * The direct URL comes before the gateway URL, so the direct one wins when both connect. The
     * list is empty when the site has neither, and every call then reports NO_NETWORK_CONNECTION.
     */
    private val endpoints: List<EndpointAPI>

    /**
     * Null until the first probe and after any probe where no endpoint connected. Requests read it
     * right after determineBestEndpoint.
     */
    var bestEndpoint: EndpointAPI? = null;

    /**
     * Tied to the main looper, so the recheck runnable runs on the main thread even when
     * checkState is assigned from IO threads.
     */
    private val recheckHandler = Handler(Looper.getMainLooper())
    /**
     * Posted by the checkState setter. Running it assigns true through that same setter, which
     * posts it again.
     */
    private val recheck = Runnable { checkState = true }

    // setting this to true re-arms itself every 5 minutes
    @Volatile
    var checkState = false
        set(value) {
            // Volatile because it is written from the main-thread runnable and from IO-dispatcher
            // catch blocks, and read in determineBestEndpoint.
            field = value
            if (field) {
                // Every assignment of true replaces any pending callback, and the callback assigns
                // true again, so one chain repeats every 300000 ms (5 * 60 * 1000) on the main looper.
                // Assignments from the catch blocks restart that same chain.
                recheckHandler.removeCallbacks(recheck)
                recheckHandler.postDelayed(recheck, 5 * 60 * 1000)
            }
        }

    init {
        val list = LinkedList<EndpointAPI>()
        // Each endpoint takes the current user's token as of construction, or null when no user is
        // set. Later changes reach the endpoints only through setUserTokens.
        site.directURL?.let { list.add(EndpointAPI(it, site.currentUser?.token)) }
        site.gatewayURL?.let { list.add(EndpointAPI(it, site.currentUser?.token)) }
        endpoints = list
        // Makes the first request probe the endpoints and starts the five-minute timer chain.
        checkState = true;
    }

    /**
     * Updates every endpoint, not just the selected one, so a switch after a later probe keeps the
     * same credentials.
     */
    fun setUserTokens(userToken: String) {
        endpoints.forEach { it.authToken = userToken }
    }

    //#region External APIs

    suspend fun getVersion(): Version? {
        // Reads bestEndpoint without probing, so before any other call has chosen an endpoint the
        // parse input comes from the elvis fallback. Any Throwable, including a parse failure,
        // yields null.
        return try {
            Version.parse(bestEndpoint?.squeaksAPICommon?.getVersion() ?: "")
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Like every call here, this uses doRetry true (explicitly or by default), so a thrown
     * exception leads to exactly one more attempt.
     */
    suspend fun login(accountName: String, password: String): Pair<UserLogin?, OperationResult>
            = doWebOperation({ it.login(accountName, password) })

    /**
     * doWebGet treats any non-null body as success, so an empty list still counts as a successful
     * result.
     */
    suspend fun getSqueaksPage(pageNum: Int, pageSize: Int, sourceIDs: List<String>): Pair<List<Squeak>?, OperationResult>
            = doWebGet({ it.getSqueaksPage(pageNum, pageSize, sourceIDs) }, true)

    suspend fun searchSqueaks(pageNum: Int, pageSize: Int, searchText : String): Pair<List<Squeak>?, OperationResult>
            = doWebGet({ it.searchSqueaks(pageSize, pageNum, searchText) }, true)

    suspend fun getMetricsPage(pageNum: Int, pageSize: Int, sourceIDs: List<String>): Pair<List<Metric>?, OperationResult>
            = doWebGet({ it.getMetricsPage(pageNum, pageSize, sourceIDs) }, true)

    /**
     * doWebOperation unwraps the WebAPIResult envelope and returns its result field as the first
     * value.
     */
    suspend fun postSqueak(squeak: Squeak): Pair<Squeak?, OperationResult>
            = doWebOperation({ it.postSqueak(squeak) }, true)

    suspend fun muteSqueak(squeakID: UUID): Pair<Squeak?, OperationResult>
            = doWebOperation({ it.muteSqueak(squeakID) }, true)

    suspend fun unMuteSqueak(squeakID: UUID): Pair<Squeak?, OperationResult>
            = doWebOperation({ it.unMuteSqueak(squeakID) }, true)

    suspend fun tuneInSqueak(squeakID: UUID): Pair<Squeak?, OperationResult>
            = doWebOperation({ it.tuneInSqueak(squeakID) }, true)

    suspend fun tuneOutSqueak(squeakID: UUID): Pair<Squeak?, OperationResult>
            = doWebOperation({ it.tuneOutSqueak(squeakID) }, true)

    suspend fun doSqueakAction(squeakID: UUID, actionName: String, notes : String): Pair<Squeak?, OperationResult>
            = doWebOperation({ it.doSqueakAction(actionName, squeakID, notes) })

    suspend fun patchSqueak(squeak: Squeak): Pair<Squeak?, OperationResult>
            = doWebOperation({ it.patchSqueak(squeak) }, true)

    suspend fun postComment(squeakID: UUID, comment: Comment): Pair<Squeak?, OperationResult>
            = doWebOperation({ it.postComment(squeakID, comment) })

    /**
     * Typed Any because only the outcome matters here, but a null result field still counts as
     * failure in doWebOperation.
     */
    suspend fun deleteSqueak(squeakID: UUID): Pair<Any?, OperationResult>
            = doWebOperation({ it.deleteSqueak(squeakID) })

    suspend fun uploadMedia(fileName: String, dataType: String, data: ByteArray): Pair<MediaReference?, OperationResult> {
        // An anonymous TypeToken subclass keeps the full generic type
        // WebAPIResult<MediaReference>, which erasure would otherwise drop, and hands it to the
        // upload call.
        val type: Type = object : TypeToken<WebAPIResult<MediaReference>>() {}.type
        return doWebOperation({ it.uploadMedia(fileName, dataType, data, type) })
    }

    /**
     * Returns the raw OkHttp ResponseBody, which the caller must read and close.
     */
    suspend fun downloadMedia(mediaID: UUID): Pair<ResponseBody?, OperationResult>
            = doWebGet({ it.downloadMedia(mediaID) }, true)

    suspend fun getFilterKeywords(): Pair<List<Team.Keyword>?, OperationResult>
            = doWebGet({ it.squeaksAPICommon.getFilterKeywords() }, true)

    suspend fun getPrincipals(): Pair<List<Principal>?, OperationResult>
            = doWebGet({ it.getPrincipals() }, true)

    suspend fun getTvChannels(): Pair<List<Channel>?, OperationResult>
            = doWebGet({ it.getTvChannels() }, true)

    suspend fun getTvClients(): Pair<List<Client>?, OperationResult>
            = doWebGet({ it.getTvClients() }, true)

    /**
     * Sends null as the user ID when no user is set, whereas the preference calls below fall back
     * to an empty string.
     */
    suspend fun getCallFors(): Pair<List<SqueakTemplate>?, OperationResult>
            = doWebGet({ it.squeaksAPICommon.getCallFors(site.currentUser?.id?.toString(), false) }, true)

    suspend fun getEscalationWorkflows(): Pair<List<EscalationWorkflow>?, OperationResult>
            = doWebGet({ it.getEscalationWorkflows() }, true)

    suspend fun getWorkflows(): Pair<List<Workflow>?, OperationResult>
            = doWebGet({ it.squeaksAPICommon.getWorkflows() }, true)

    suspend fun getUserPreferences(): Pair<UserLogin.Preferences?, OperationResult>
            = doWebGet({ it.squeaksAPICommon.getUserPreferences(site.currentUser?.id?.toString() ?: "") }, true)

    suspend fun postUserPreferences(prefs: UserLogin.Preferences): Pair<UserLogin.Preferences?, OperationResult>
            = doWebOperation({ it.postUserPreferences(prefs) }, true)

    suspend fun setActiveSource(sourceID: String): Pair<UserLogin.Preferences?, OperationResult>
            = doWebOperation({ it.squeaksAPICommon.setActiveSource(sourceID) }, true)

    suspend fun pinMessage(messageID: String): Pair<UserLogin.Preferences?, OperationResult>
            = doWebOperation({ it.squeaksAPICommon.pinMessage(site.currentUser?.id?.toString() ?: "", messageID) }, true)

    suspend fun unpinMessage(messageID: String): Pair<UserLogin.Preferences?, OperationResult>
            = doWebOperation({ it.squeaksAPICommon.unpinMessage(site.currentUser?.id?.toString() ?: "", messageID) }, true)

    suspend fun allowEmailNotifications(allow: Boolean): Pair<UserLogin.Preferences?, OperationResult>
            = doWebOperation({ it.squeaksAPICommon.allowEmailNotifications(site.currentUser?.id?.toString() ?: "", allow) }, true)

    suspend fun allowPushNotifications(allow: Boolean): Pair<UserLogin.Preferences?, OperationResult>
            = doWebOperation({ it.squeaksAPICommon.allowPushNotifications(site.currentUser?.id?.toString() ?: "", allow) }, true)

    suspend fun follow(sourceID: String): Pair<UserLogin.Preferences?, OperationResult>
            = doWebOperation({ it.squeaksAPICommon.follow(site.currentUser?.id?.toString() ?: "", sourceID) }, true)

    suspend fun unFollow(sourceID: String): Pair<UserLogin.Preferences?, OperationResult>
            = doWebOperation({ it.squeaksAPICommon.unFollow(site.currentUser?.id?.toString() ?: "", sourceID) }, true)

    suspend fun muteSource(sourceID: String): Pair<UserLogin.Preferences?, OperationResult>
            = doWebOperation({ it.squeaksAPICommon.muteSource(site.currentUser?.id?.toString() ?: "", sourceID) }, true)

    suspend fun unMuteSource(sourceID: String): Pair<UserLogin.Preferences?, OperationResult>
            = doWebOperation({ it.squeaksAPICommon.unMuteSource(site.currentUser?.id?.toString() ?: "", sourceID) }, true)

    suspend fun acknowledgeEULA(): Pair<UserLogin.Preferences?, OperationResult>
            = doWebOperation({ it.squeaksAPICommon.acknowledgeEULA(site.currentUser?.id?.toString() ?: "") }, true)

    //#endregion

    //#region Internal Helpers

    private suspend fun <T> doWebGet(block: suspend (EndpointAPI) -> T?, doRetry: Boolean = true): Pair<T?, OperationResult> {
        // The endpoint probe and network work run off the caller's thread. The recursive retry
        // call also runs inside this context.
        return withContext(Dispatchers.IO) {
            try {
                // Exceptions thrown while probing land in the same catch as request failures.
                determineBestEndpoint()

                bestEndpoint?.let {
                    val result = block(it)
                    // A null body is reported as OTHER with an empty message rather than as an
                    // exception, and it is not retried.
                    if (result != null)
                        return@withContext Pair(result, OperationResult(true))
                    else
                        return@withContext Pair(null, OperationResult(false, OperationResult.FailReason.OTHER, ""))
                } ?: return@withContext Pair(null, OperationResult(false, OperationResult.FailReason.NO_NETWORK_CONNECTION))
            } catch (e: Exception) {
                // Forces a fresh probe on the retry so a failing endpoint can be replaced. For
                // example, if the direct URL throws, the retry probes again and may choose the
                // gateway.
                checkState = true
                if (!doRetry)
                    return@withContext Pair(null, OperationResult(false, OperationResult.FailReason.fromException(e)))
            }

            // Reached only after an exception with doRetry true. The nested call passes false, so
            // there are at most two attempts, and a second exception is mapped through
            // fromException.
            return@withContext doWebGet(block, false)
        }
    }

    private suspend fun <T> doWebOperation(block: suspend (EndpointAPI) -> WebAPIResult<T>, doRetry: Boolean = true): Pair<T?, OperationResult> {
        return withContext(Dispatchers.IO) {
            try {
                determineBestEndpoint()

                bestEndpoint?.let {
                    val result = block(it)
                    // All three conditions must hold. For example, success true with a null result
                    // still fails as OTHER, carrying the first server error when one exists.
                    if (!result.failed && result.success && result.result != null)
                        return@withContext Pair(result.result, OperationResult(true))
                    else
                        return@withContext Pair(null, OperationResult(false, OperationResult.FailReason.OTHER, if (result.hasErrors && result.errors.isNotEmpty()) result.errors[0] else null))
                } ?: return@withContext Pair(null, OperationResult(false, OperationResult.FailReason.NO_NETWORK_CONNECTION))
            } catch (e: Exception) {
                // Same recovery as doWebGet: the next attempt re-probes, and the retry happens
                // only once.
                checkState = true
                if (!doRetry)
                    return@withContext Pair(null, OperationResult(false, OperationResult.FailReason.fromException(e)))
            }

            // The single retry with doRetry false, mirroring doWebGet.
            return@withContext doWebOperation(block, false)
        }
    }

    /**
     * Probes in list order and stops at the first endpoint that connects, so later endpoints are
     * tried only when earlier ones fail canConnect.
     */
    private suspend fun determineBestEndpoint() {
        // keep the current endpoint unless a state check is pending
        if (!checkState)
            return

        // If canConnect throws, the exception leaves this method and is handled by the calling
        // helper's catch block.
        for (endpoint in endpoints) {
            if (endpoint.canConnect()) {
                bestEndpoint = endpoint
                return
            }
        }

        // otherwise nullify out bestEndpoint and bail
        bestEndpoint = null
    }

    //#endregion
}
