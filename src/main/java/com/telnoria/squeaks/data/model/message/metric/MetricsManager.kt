/*
 * Holds a site's metrics, fetched from the server in pages of 100 and swapped in as a whole once
 * an empty page arrives. refresh requests page 1, and MetricsCallback hands each page to
 * processJsonArray. That method adds the page to tempMetrics and requests the next one, and on the
 * empty page copies tempMetrics into _metrics under metricsLock, re-sorts allMetrics and notifies
 * change listeners. isRefreshing stops overlapping refreshes and is cleared on the empty page or
 * on a failure. Listeners are held weakly and called on the main thread, and a timer started at
 * construction refreshes every five minutes while the manager stays reachable.
 */
package com.telnoria.squeaks.data.model.message.metric

import android.os.Handler
import android.util.Log
import com.telnoria.squeaks.data.model.UserInfo
import com.telnoria.squeaks.data.model.site.Site
import com.telnoria.squeaks.network.NetworkHelper
import com.telnoria.squeaks.utility.extensions.iterator
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONArray

class MetricsManager(val site: Site) {
    var isLoading = false
        private set
    var isRefreshing = false
        internal set
    /**
     * Only ever read through copies taken under metricsLock, while tempMetrics gathers the pages
     * of the refresh in progress.
     */
    private val _metrics = mutableMapOf<String, Metric>()
    private val tempMetrics = mutableMapOf<String, Metric>()
    /**
     * Sorted once at the end of each completed refresh, so allMetrics keeps that order even if the
     * user's order preference changes later, and is empty until the first refresh completes.
     */
    private var allMetricsPreSorted: List<Metric> = emptyList()
    private val metricsLock = Any()
    /**
     * Number of the last page requested: refresh resets it to 1 and each non-empty page raises it
     * before asking for the next.
     */
    private var currentPage = 1
    var isRefreshSuccessful = true
        internal set
    var refreshFailMessage = ""
        internal set
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others in the same scope.
     */
    private val defaultScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val ioScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val exceptionHandler = MetricsExceptionHandler(CoroutineExceptionHandler)

    private val metricsCallback = MetricsCallback(this)

    /**
     * Weak references keep registration from holding a listener alive; cleared entries are pruned
     * when listeners are notified.
     */
    private var onChangeListeners  = mutableListOf<WeakReference<OnChangeListener>>()
    private var onLoadedListeners  = mutableListOf<WeakReference<OnLoadedListener>>()

    companion object {
        private const val TAG = "MetricsManager"
        private const val PAGE_SIZE = 100
    }

    /**
     * Returns a copy, so callers can iterate it while a refresh replaces the contents.
     */
    val metrics: Map<String, Metric>
        get() = synchronized(metricsLock) { _metrics.toMap() }

    val allMetrics: List<Metric>
        get() = allMetricsPreSorted

    interface OnChangeListener {
        fun onChanged(metricsManager: MetricsManager)
    }

    interface OnLoadedListener {
        fun onLoaded(metricsManager: MetricsManager)
    }

    operator fun get(id: String): Metric? {
        return metrics[id]
    }

    /**
     * A listener already registered is not added again, so each change reaches it once.
     */
    fun addOnChangeListener(listener: OnChangeListener): Boolean {
        return synchronized(onChangeListeners) {
            // Matches by identity, and returns false for a listener already present.
            onChangeListeners.none { it.get() === listener } && onChangeListeners.add(WeakReference(listener))
        }
    }

    fun removeOnChangeListener(listener: OnChangeListener): Boolean {
        return synchronized(onChangeListeners) { onChangeListeners.removeAll { it.get() === listener } }
    }

    fun addOnLoadedListener(listener: OnLoadedListener): Boolean {
        return onLoadedListeners.add(WeakReference(listener))
    }

    /**
     * Filters a fresh copy and sorts it by the current preference on every access.
     */
    val myMetrics: List<Metric> get() {
        return sortMetrics(metrics.values.filter { it.isTunedIn })
    }

    // Keeps metrics that have an ACL entry for the team without the 0x10 bit set.
    fun getMetricsForTeam(teamID: String): List<Metric> {
        // For example, an entry of 0x13 masks to 0x10 and is excluded, 0x03 masks to 0 and is
        // kept, and a missing entry gives null and is excluded.
        return sortMetrics(metrics.values.filter { metric -> metric.teamACL[teamID]?.and(0x10)?.let { it != 0x10 } == true })
    }

    // Keeps metrics that have an ACL entry for the user without the 0x100 bit set.
    fun getMetricsForUser(userID: String): List<Metric> {
        return sortMetrics(metrics.values.filter { metric -> metric.acl[userID]?.and(0x100)?.let { it != 0x100 } == true })
    }

    init {

        // Handler() binds to the Looper of the thread that constructs the manager, so the periodic
        // refresh runs on that thread.
        val handler = Handler()
        val managerRef = WeakReference(this)
        handler.postDelayed(object : Runnable {
            override fun run() {
                // The runnable holds only a weak reference; once the manager is collected it
                // returns without reposting, which ends the loop.
                val manager = managerRef.get() ?: return
                Log.d(TAG, "Short term Metrics handler executing.")
                manager.refresh()
                // Reposts itself every 5 * 60 * 1000 = 300000 ms.
                handler.postDelayed(this, 5 * 60 * 1000)
            }
        }, 5 * 60 * 1000)
    }

    fun load() {
        isLoading = true

        ioScope.launch(exceptionHandler) {

        }

    }

    fun refresh() {
        // isRefreshing is cleared only by processJsonArray's finally block or by
        // MetricsCallback.onFail.
        if (isRefreshing) return

        // Starting from an empty buffer means metrics no longer on the server drop out when the
        // buffer is swapped in.
        tempMetrics.clear()
        NetworkHelper.getJsonArrayFromSite(site, "/metrics?pageSize=$PAGE_SIZE&pageNumber=1&options=All", metricsCallback, true)
        currentPage = 1
        isRefreshing = true
    }

    internal fun sortMetrics(unsorted: Collection<Metric>): List<Metric> {
        val orderType = site.getCurrentUser()?.preferences?.metricOrderType

        // RED_YELLOW_GREEN sorts by descending color value, then by name, so a metric with color
        // value 2 comes before one with 0. Any other preference, or no current user, sorts by name
        // alone.
        when (orderType) {
            UserInfo.MetricOrderType.RED_YELLOW_GREEN -> {
                return unsorted.sortedWith(compareByDescending<Metric> { metric -> metric.current.color.value }.thenBy { metric -> metric.name })
            }
            else -> {}
        }

        return unsorted.sortedBy { metric -> metric.name }
    }

    /**
     * Notifies the live change listeners on the main thread and drops the collected ones.
     */
    internal fun notifyOnChangeListeners() {
        defaultScope.launch(exceptionHandler) {
            // Iterates a copy and then removes the collected ones from the list under its lock, so
            // listeners added meanwhile are kept.
            val copy = synchronized(onChangeListeners) { onChangeListeners.toMutableList() }
            val toBeKept = mutableListOf<WeakReference<OnChangeListener>>()

            copy.forEach {
                val listener = it.get()

                if (listener != null) {
                    // Each listener runs in its own main-thread child coroutine, so a slow
                    // listener does not hold up the others.
                    launch(Dispatchers.Main) {
                        listener.onChanged(this@MetricsManager)
                    }
                    toBeKept.add(it)
                }
            }

            // Removes only entries that were in the copy and whose referent was collected.
            synchronized(onChangeListeners) { onChangeListeners.removeAll { it in copy && it !in toBeKept } }
        }
    }

    private fun notifyOnLoadedListeners() {
        defaultScope.launch(exceptionHandler) {
            val copy = onLoadedListeners.toMutableList()
            val toBeKept = mutableListOf<WeakReference<OnLoadedListener>>()

            copy.forEach {
                val listener = it.get()

                if (listener != null) {
                    launch(Dispatchers.Main) {
                        listener.onLoaded(this@MetricsManager)
                    }
                    toBeKept.add(it)
                }
            }

            // Replaces the list with the references whose listeners were still alive.
            onLoadedListeners = toBeKept
        }
    }

    internal fun processJsonArray(jsonArray: JSONArray?) {
        if (jsonArray != null) {
            // Set before parsing, and reset to false if parsing throws.
            isRefreshSuccessful = true

            defaultScope.launch(exceptionHandler) {
                val startTime = System.currentTimeMillis()

                try {
                    if (jsonArray.length() != 0) {
                        // A later metric with the same id replaces an earlier one.
                        val metricsSet = jsonArray.iterator().asSequence().map { Metric(site, it) }.associateBy { it.id }
                        tempMetrics.putAll(metricsSet)

                        // The reply to this request comes back through metricsCallback into this
                        // method again.
                        currentPage++
                        NetworkHelper.getJsonArrayFromSite(site, "/metrics?pageSize=$PAGE_SIZE&pageNumber=$currentPage&options=All", metricsCallback, true)
                    } else {
                        // The swap happens under the lock, so readers of metrics see either the
                        // whole old set or the whole new set.
                        synchronized(metricsLock) {
                            _metrics.clear()
                            _metrics.putAll(tempMetrics)
                        }

                        // Sorting once here spares allMetrics from sorting on each read.
                        allMetricsPreSorted = sortMetrics(_metrics.values)

                        launch(Dispatchers.Main) {
                            notifyOnChangeListeners()
                        }
                        // The finally block still runs and clears isRefreshing, but the timing log
                        // below is skipped for the empty page.
                        return@launch
                    }
                } catch (t: Throwable) {
                    // Catches a failure while parsing any metric, which ends paging for this
                    // refresh.
                    isRefreshSuccessful = false
                    refreshFailMessage = "An error occurred while processing the server's response."
                    Log.e(TAG, refreshFailMessage, t)
                    launch(Dispatchers.Main) {
                        notifyOnChangeListeners()
                    }
                } finally {
                    // A full page has asked for the next one, so paging goes on until the empty
                    // page or a failure.
                    if (jsonArray.length() == 0 || !isRefreshSuccessful) isRefreshing = false
                }

                val endTime = System.currentTimeMillis()

                // The logged page is the number already raised for the next request.
                Log.d(TAG, "Time spent parsing " + jsonArray.length() + " metrics = " +
                        (endTime - startTime) + " ms; page = " + currentPage)
            }
        } else {
            // A null body marks the refresh failed without touching isRefreshing or the stored
            // metrics.
            isRefreshSuccessful = false
        }
    }
}
