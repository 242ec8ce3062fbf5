/*
 * Builds a dashboard from a site and its JSON, then fills in server data fetched from that site's
 * best endpoint. Construction parses the plain fields, the manager and member lists and the
 * screens, and derives the combined metric ID list from the screens. After construction,
 * getServerData refreshes data sets, teams and the forecast on the IO dispatcher. The teams and
 * data set maps are built locally and assigned whole, not filled in place.
 */
package com.telnoria.squeaks.data.model.dashboard

import android.util.Log

import com.telnoria.squeaks.data.model.FiveDayForecast
import com.telnoria.squeaks.data.model.JSONSerializable
import com.telnoria.squeaks.data.model.Principal
import com.telnoria.squeaks.data.model.dataset.DataSetResult
import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.data.model.site.Site
import com.telnoria.squeaks.data.model.source.concrete.Team
import com.telnoria.squeaks.utility.extensions.Extensions

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

class Dashboard(val site: Site, val json: JSONObject) : JSONSerializable() {
    val id = safeGetField(json, "id", "")!!
    val name = safeGetField(json, "name", "")!!
    val description = safeGetField(json, "description", "")!!
    val darkMode = safeGetField(json, "darkMode", false)!!
    val originator = if (isFieldSafe(json, "originator")) Principal(site, json.getJSONObject("originator")) else null
    val managers: List<String> = if (isFieldSafe(json, "managers")) parseStringList(json.getJSONArray("managers")) else mutableListOf()
    val members: List<String> = if (isFieldSafe(json, "members")) parseStringList(json.getJSONArray("members")) else mutableListOf()
    val canManage = safeGetField(json, "canManage", false)!!
    /**
     * Must stay declared above metricIDs, because getAllScreenMetricIDs reads it through screens
     * during construction.
     */
    private val _screens: List<DashboardScreen> = if (isFieldSafe(json, "screens")) parseDashboardScreens(json.getJSONArray("screens")) else mutableListOf()
    /**
     * Top-level IDs come first and distinct keeps first occurrences: metrics ["m1","m2"] plus
     * screen IDs ["m2","m3"] gives ["m1","m2","m3"].
     */
    val metricIDs: List<String> = if (isFieldSafe(json, "metrics")) (parseStringList(json.getJSONArray("metrics")) + getAllScreenMetricIDs()).distinct() else getAllScreenMetricIDs()
    private var _metrics: Map<String, Metric> = mutableMapOf()
    private var _dataSets: Map<String, DataSetResult> = mutableMapOf()
    private var _teams: Map<String, Team> = mutableMapOf()
    var fiveDayForecast: FiveDayForecast? = null

    /**
     * Sorts on every access, by y then x, with a missing y counted as 0.0. A screen with no x
     * sorts before any screen with the same y that has one.
     */
    val screens: List<DashboardScreen> get() = _screens.sortedWith(compareBy<DashboardScreen> { screen -> screen.position?.y ?: 0.0 }.thenBy { screen -> screen.position?.x })
    val metrics: Map<String, Metric> get() = _metrics
    val dataSets: Map<String, DataSetResult> get() = _dataSets
    val teams: Map<String, Team> get() = _teams

    /**
     * Drops every entry that is not a string, including JSON nulls, so ["a", 3, null] yields
     * ["a"].
     */
    private fun parseStringList(json: JSONArray): List<String> {
        val result = mutableListOf<String>()
        for (i in 0 until json.length()) {
            json.opt(i)?.let {
                if (it is String) result.add(it)
            }
        }
        return result
    }

    /**
     * Works on the sorted screens. It lists every screen's metricID first, then all metricsOrder
     * entries, then all customMetrics entries, keeping the first copy of each duplicate.
     */
    private fun getAllScreenMetricIDs(): List<String> =
        (screens.mapNotNull { screen -> screen.properties?.metricID } +
                screens.mapNotNull { screen -> screen.properties }.map { metricProperties -> metricProperties.metricsOrder }.flatten() +
                screens.mapNotNull { screen -> screen.properties }.map { metricProperties -> metricProperties.customMetrics }.flatten()).distinct()

    private fun parseDashboardScreens(json: JSONArray): List<DashboardScreen> {
        val result = mutableListOf<DashboardScreen>()
        for (i in 0 until json.length()) {
            json.opt(i)?.let {
                if (it is JSONObject) result.add(DashboardScreen(this, it))
            }
        }
        return result
    }

    /**
     * The fetches run one after another in this order. An exception from one stops the ones after
     * it.
     */
    suspend fun getServerData() {
        getDataSetsFromServer()
        getTeamsFromServer()
        getWeatherFromServer()
    }

    private suspend fun getTeamsFromServer() {
        val teamsMap = HashMap<String, Team>()

        withContext(Dispatchers.IO) {
            // Get all teams.
            val teamUpdatesDeferred = site.endpointManager.getBestEndpoint()?.squeaksAPI?.getAllTeams() ?: return@withContext
            // Wait for the teams response.
            val response = teamUpdatesDeferred.await()
            // On a missing body or bad JSON the map stays empty, yet _teams is still replaced with
            // it below.
            val json = response.body() ?: return@withContext
            val jsonArray = try {
                JSONArray(json)
            } catch (e: JSONException) {
                Log.e(TAG, "Error processing JSON.", e)
                return@withContext
            }

            for (jsonElement in Extensions.iterator(jsonArray)) {
                val team = Team(site, jsonElement)
                // Teams that share an id overwrite each other, so the last one in the array is
                // kept.
                teamsMap[team.id] = team
            }
        }

        _teams = teamsMap
    }

    private suspend fun getWeatherFromServer() {
        withContext(Dispatchers.IO) {
            // Get the 5-day forecast for the site.
            val weatherDeferred = site.endpointManager.getBestEndpoint()?.squeaksAPI?.getFiveDayForecast() ?: return@withContext
            // Wait for the forecast response.
            val weatherResponse = weatherDeferred.await()
            // Set to null when the response has no body. It is left unchanged only when no
            // endpoint or API is available.
            fiveDayForecast = weatherResponse.body()
        }
    }

    private suspend fun getDataSetsFromServer() {
        val dataSetsMap = HashMap<String, DataSetResult>()

        withContext(Dispatchers.IO) {
            // Get all valid dataset IDs.
            val deferredList = mutableListOf<Deferred<Response<DataSetResult>>>()
            for (dataSetID in screens.mapNotNull { it.properties?.dataSetID }.distinct()) {
                if (dataSetID == "00000000-0000-0000-0000-000000000000") continue // skip the empty data set ID
                // Asks for the best endpoint again for each ID. IDs with no endpoint are skipped.
                deferredList.add(site.endpointManager.getBestEndpoint()?.squeaksAPI?.getDataSet(dataSetID) ?: continue)
            }
            // Wait for all data set requests to complete.
            deferredList.awaitAll()
            // Process all dataset result updates.
            for (d in deferredList) {
                // awaitAll has already thrown if any request failed, so each await here returns a
                // finished response.
                val result = d.await()
                if (!result.isSuccessful) continue
                result.body()?.let {
                    // Keyed by the ID in the returned body, not the requested ID, and bodies
                    // without one are dropped.
                    it.dataSetID?.let { dataSetID -> dataSetsMap[dataSetID] = it }
                }
            }
        }

        _dataSets = dataSetsMap
    }

    companion object {
        private const val TAG = "Dashboard"
    }
}
