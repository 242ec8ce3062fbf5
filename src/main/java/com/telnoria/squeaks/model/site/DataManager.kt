/*
 * Fetches one site's metrics, squeaks and filter keywords through site.endpointManager, rewrites
 * the matching local database tables from the results, and then notifies registered listeners.
 * Each refresh method takes the caller's coroutine scope. On a failed or null response it launches
 * the matching failure object on the main dispatcher and returns without touching the database. On
 * success, listener callbacks run on whatever context the refresh itself runs in. Listeners are
 * held in per-event lists of weak references, and construction starts a main-looper timer that
 * reaches the manager only through a weak reference.
 */
package com.telnoria.squeaks.model.site

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.telnoria.squeaks.emptyUUID
import com.telnoria.squeaks.model.Team
import com.telnoria.squeaks.model.message.metric.Metric
import com.telnoria.squeaks.model.message.squeak.Squeak
import com.telnoria.squeaks.network.OnNetworkFailureListener
import com.telnoria.squeaks.network.OperationResult
import com.telnoria.squeaks.persistence.dao.BaseDao
import com.telnoria.squeaks.persistence.entity.AclEntity
import com.telnoria.squeaks.persistence.entity.ActionEntity
import com.telnoria.squeaks.persistence.entity.CommentDetailEntity
import com.telnoria.squeaks.persistence.entity.FilterKeywordEntity
import com.telnoria.squeaks.persistence.entity.HistoryEntity
import com.telnoria.squeaks.persistence.entity.LabelEntity
import com.telnoria.squeaks.persistence.entity.MetricEntity
import com.telnoria.squeaks.persistence.entity.ReferenceEntity
import com.telnoria.squeaks.persistence.entity.SqueakActionEntity
import com.telnoria.squeaks.persistence.entity.SqueakDetailEntity
import com.telnoria.squeaks.persistence.entity.TeamAclEntity
import com.telnoria.squeaks.persistence.entity.TeamFilterEntity
import com.telnoria.squeaks.persistence.entity.TeamNameEntity
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every store and refresh path dereferences site.database with !!, so the site must have its
 * database open before any of them run, or a NullPointerException is thrown.
 */
class DataManager(internal val appContext: Context, val site: Site) {

    private var doRefresh = true
    /**
     * Calls setDoRefresh, which posts this same runnable again, so the timer keeps re-arming
     * itself for as long as this manager is still reachable.
     */
    private val timerRunnable = timerFor(WeakReference(this))

    /**
     * The runnable is built in the companion rather than as an instance lambda, so it never
     * captures this directly and reaches the manager only through the WeakReference passed in.
     */
    private companion object {
        fun timerFor(manager: WeakReference<DataManager>) = Runnable {
            // Once the manager has been collected, get() returns null, nothing is re-posted, and
            // the timer chain ends by itself.
            manager.get()?.setDoRefresh()
        }
    }

    /**
     * Lists hold only weak references, so a caller must keep its own strong reference to a
     * listener or it silently stops receiving callbacks. Adding the same listener twice makes it
     * fire twice.
     */
    private val networkFailureListeners = ArrayList<WeakReference<OnNetworkFailureListener>>()
    private val refreshCompletedListeners = ArrayList<WeakReference<OnFullRefreshCompletedListener>>()
    private val onPrincipalsRefreshCompletedListeners = ArrayList<WeakReference<OnPrincipalsRefreshCompletedListener>>()
    private val onSqueaksRefreshCompletedListeners = ArrayList<WeakReference<OnSqueaksRefreshCompletedListener>>()
    private val onMetricsRefreshCompletedListeners = ArrayList<WeakReference<OnMetricsRefreshCompletedListener>>()
    private val onFilterKeywordsRefreshCompletedListeners = ArrayList<WeakReference<OnFilterKeywordsRefreshCompletedListener>>()
    private val onTvClientsRefreshCompletedListeners = ArrayList<WeakReference<OnTvClientsRefreshCompletedListener>>()
    private val onTvChannelsRefreshCompletedListeners = ArrayList<WeakReference<OnTvChannelsRefreshCompletedListener>>()

    init {
        // Posts the first timer tick at construction, so the first re-arm happens 15 minutes after
        // the manager is created.
        setDoRefresh()
    }

    internal fun notifyRefreshCompletedListeners() {
        val iterator = refreshCompletedListeners.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next().get()
            // The callback returns Unit, which is non-null, so the elvis branch runs only when the
            // referent was cleared. Each stale entry is removed through the iterator during the
            // same pass.
            listener?.onFullRefreshCompleted() ?: iterator.remove()
        }
    }

    internal fun notifyNetworkFailureListeners(result: OperationResult) {
        val iterator = networkFailureListeners.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next().get()
            listener?.onNetworkFailure(result) ?: iterator.remove()
        }
    }

    private fun notifyPrincipalRefreshListeners() {
        val iterator = onPrincipalsRefreshCompletedListeners.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next().get()
            listener?.onPrincipalsRefreshCompleted() ?: iterator.remove()
        }
    }

    private fun notifySqueaksRefreshListeners() {
        val iterator = onSqueaksRefreshCompletedListeners.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next().get()
            listener?.onSqueaksRefreshCompleted() ?: iterator.remove()
        }
    }

    private fun notifyMetricsRefreshListeners() {
        val iterator = onMetricsRefreshCompletedListeners.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next().get()
            listener?.onMetricsRefreshCompleted() ?: iterator.remove()
        }
    }

    private fun notifyFilterKeywordsRefreshListener() {
        val iterator = onFilterKeywordsRefreshCompletedListeners.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next().get()
            listener?.onFilterKeywordsRefreshCompleted() ?: iterator.remove()
        }
    }

    private fun notifyTvClientsRefreshListeners() {
        val iterator = onTvClientsRefreshCompletedListeners.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next().get()
            listener?.onTvClientsRefreshCompleted() ?: iterator.remove()
        }
    }

    private fun notifyTvChannelsRefreshListeners() {
        val iterator = onTvChannelsRefreshCompletedListeners.iterator()
        while (iterator.hasNext()) {
            val listener = iterator.next().get()
            listener?.onTvChannelsRefreshCompleted() ?: iterator.remove()
        }
    }

    fun addOnNetworkFailureListener(listener: OnNetworkFailureListener) {
        networkFailureListeners.add(WeakReference(listener))
    }

    fun addOnRefreshCompletedListener(listener: OnFullRefreshCompletedListener) {
        refreshCompletedListeners.add(WeakReference(listener))
    }

    fun addOnPrincipalsRefreshCompletedListener(listener: OnPrincipalsRefreshCompletedListener) {
        onPrincipalsRefreshCompletedListeners.add(WeakReference(listener))
    }

    fun addOnSqueaksRefreshCompletedListener(listener: OnSqueaksRefreshCompletedListener) {
        onSqueaksRefreshCompletedListeners.add(WeakReference(listener))
    }

    fun addOnMetricsRefreshCompletedListener(listener: OnMetricsRefreshCompletedListener) {
        onMetricsRefreshCompletedListeners.add(WeakReference(listener))
    }

    fun addOnFilterKeywordsRefreshCompletedListener(listener: OnFilterKeywordsRefreshCompletedListener) {
        onFilterKeywordsRefreshCompletedListeners.add(WeakReference(listener))
    }

    fun addOnTvClientsRefreshCompletedListener(listener: OnTvClientsRefreshCompletedListener) {
        onTvClientsRefreshCompletedListeners.add(WeakReference(listener))
    }

    fun addOnTvChannelsRefreshCompletedListener(listener: OnTvChannelsRefreshCompletedListener) {
        onTvChannelsRefreshCompletedListeners.add(WeakReference(listener))
    }

    /**
     * The withContext block's own scope is handed down, so failure handlers launched on Main are
     * its children, and fullRefresh does not return until they have finished.
     */
    suspend fun fullRefresh() {
        withContext(Dispatchers.IO) {
            fullRefreshContent(this)
        }
    }

    internal suspend fun refreshMetrics(scope: CoroutineScope) {
        val metrics = mutableListOf<Metric>()

        // Pages are fetched 50 at a time starting from 1 until an empty page comes back. For
        // example, 120 metrics take pages of 50, 50 and 20, then an empty fourth page, which is
        // four requests in total.
        var pageNumber = 1
        while(true) {
            val result = site.endpointManager.getMetricsPage(pageNumber, 50, listOf(emptyUUID.toString()))
            val metricPage = result.first
            // A failure on any page abandons the whole refresh, including pages already collected.
            // The stored metrics stay as they were because purging happens only later, in
            // storeMetrics.
            if (!result.second.isSuccess || metricPage == null) {
                scope.launch(Dispatchers.Main) {
                    // The failure object is constructed with this manager and the failed result,
                    // then invoked at once on the main thread.
                    RefreshMetricsFailure(this@DataManager, result)()
                }
                return
            }

            if (metricPage.isNotEmpty()) {
                metrics.addAll(metricPage)
                pageNumber++
            } else {
                break
            }
        }

        // Metrics are written only after every page has succeeded, so the table is never left
        // holding a partial set from this fetch.
        storeMetrics(metrics)
        // Success is reported on the caller's dispatcher, not on Main as failures are.
        notifyMetricsRefreshListeners()
    }

    internal suspend fun refreshSqueaks(scope: CoroutineScope) {
        // Only the first page of up to 50 squeaks is fetched here. Unlike refreshMetrics, there is
        // no loop over further pages.
        val result = site.endpointManager.getSqueaksPage(1, 50, listOf(emptyUUID.toString()))
        val squeaksPage = result.first
        if (!result.second.isSuccess || squeaksPage == null) {
            scope.launch(Dispatchers.Main) {
                RefreshSqueaksFailure(this@DataManager, result)()
            }
            return
        }

        storeSqueaks(squeaksPage)
        notifySqueaksRefreshListeners()
    }

    internal suspend fun refreshFilterKeywords(scope: CoroutineScope) {
        val result = site.endpointManager.getFilterKeywords()
        val keywords = result.first
        // Both a failed status and a null body count as failure, and in either case the stored
        // keywords are left untouched.
        if (!result.second.isSuccess || keywords == null) {
            scope.launch(Dispatchers.Main) {
                RefreshFilterKeywordsFailure(this@DataManager, result)()
            }
            return
        }

        storeFilterKeywords(keywords)
        notifyFilterKeywordsRefreshListener()
    }

    internal suspend fun storeMetrics(metrics: List<Metric>) {
        val dao = site.database!!.metrics()
        // The metrics table is emptied before inserting, so the stored set is exactly the list
        // passed in. An empty list leaves it empty.
        dao.purge()
        metrics.forEach {
            // The full metric is kept as Gson JSON alongside the extracted display fields, which
            // are copied out so they can be read without parsing.
            val json = Gson().toJson(it)
            val entity = MetricEntity(
                it.id,
                it.name,
                it.current.displayValue,
                it.current.displayPercentChange,
                it.current.displayDelta,
                it.current.displayTarget,
                it.current.color.int,
                json
            )
            dao.insert(entity)

            val aclEntries = it.acl
            aclEntries.forEach { (principalID, permission) ->
                val aclEntity = AclEntity(null, null, it.id, principalID, permission.toInt())
                site.database!!.acl().insert(aclEntity)
            }

            val teamAclEntries = it.teamACL
            teamAclEntries.forEach { (principalID, permission) ->
                val teamAclEntity = TeamAclEntity(null, null, it.id, principalID, permission.toInt())
                site.database!!.teamAcl().insert(teamAclEntity)
            }
        }
    }

    suspend fun storeSqueaks(squeaks: List<Squeak>) {
        val dao = site.database!!.squeaks()
        // Runs before any new squeak is written, so it acts only on rows stored by earlier calls.
        dao.deleteAllButLatest()
        squeaks.forEach {
            storeSqueak(it)
        }
    }

    suspend fun storeSearchedSqueaks(squeaks: List<Squeak>) {
        val dao = site.database!!.squeaks()
        squeaks.forEach {
            storeSqueak(it)
        }
    }

    /**
     * Writes the squeak row and then its child rows (ACLs, references, comments, labels, actions
     * and history) through separate DAOs, each with upsert, so storing the same squeak again
     * replaces rows by key instead of failing.
     */
    suspend fun storeSqueak(squeak: Squeak) {
        val dao = site.database!!.squeaks()

        val json = Gson().toJson(squeak)
        // The pinned flag is computed from the current user's preferences at store time and falls
        // back to false when there is no user or no preferences. The last field records the local
        // store time in epoch milliseconds.
        val entity = SqueakDetailEntity(
            squeak.id,
            squeak.originator.id,
            squeak.bodyHtml,
            squeak.ticks,
            squeak.displayTimestamp,
            squeak.title,
            squeak.state,
            site.currentUser?.userPreferences?.pinnedMessages?.contains(squeak.id) ?: false,
            squeak.edited,
            squeak.isEscalated,
            squeak.options.commentsAllowed,
            json,
            squeak.type.int,
            System.currentTimeMillis()
        )
        dao.upsert(entity)

        val aclEntries = squeak.acl
        aclEntries.forEach { (principalID, permission) ->
            val aclEntity = AclEntity(null, squeak.id, null, principalID, permission.toInt())
            // Squeak ACL rows carry the squeak id in the second slot and null in the third.
            site.database!!.acl().upsert(aclEntity)
        }

        val teamAclEntries = squeak.teamACL
        teamAclEntries.forEach { (principalID, permission) ->
            val teamAclEntity = TeamAclEntity(null, squeak.id, null, principalID, permission.toInt())
            site.database!!.teamAcl().upsert(teamAclEntity)
        }

        squeak.references.forEach {
            val referencesDao = site.database!!.references()
            // Squeak references are keyed by the squeak id. Comment references further down go
            // into the same table, keyed by the comment id instead.
            val entity = ReferenceEntity(
                it.id, squeak.id, it.route, it.state.string,
                it.type
            )
            referencesDao.upsert(entity)
        }

        // Only the values of the comments map are stored. Its keys are not written anywhere.
        val comments = squeak.comments.values
        comments.forEach {
            val commentsDao = site.database!!.comments()
            val commentEntity = CommentDetailEntity(
                it.id, it.parentID, it.originator.id,
                it.bodyHtml, it.timestamp, it.displayTimestamp
            )
            commentsDao.upsert(commentEntity)

            it.references.forEach { reference ->
                val commentReferencesDao = site.database!!.references()
                // The owning id here is the comment's id, so a reference can be traced back to
                // either a squeak or a comment through the same column.
                val entity = ReferenceEntity(
                    reference.id, it.id, reference.route, reference.state.string,
                    reference.type
                )
                commentReferencesDao.upsert(entity)
            }
        }

        squeak.labels.forEach {
            val labelsDao = site.database!!.labels()
            val entity = LabelEntity(null, squeak.id, it.text, it.color, it.backgroundColor)
            labelsDao.upsert(entity)
        }

        squeak.actions.forEach {
            val actionsDao = site.database!!.actions()
            // Action rows are identified by the action data alone. The squeak link lives in a
            // separate join row keyed by squeak id and action name, so one action can be linked
            // from many squeaks.
            val action = ActionEntity(
                it.name, it.defaultComment, it.displayOrder.toInt(),
                it.icon, it.forceComment
            )
            actionsDao.upsert(action)

            val joinEntity = SqueakActionEntity(squeak.id, it.name)
            site.database!!.squeaksActions().upsert(joinEntity)
        }

        squeak.history.forEach {
            // Each history row takes the squeak originator's id, with only the change text and
            // display timestamp coming from the history entry.
            val entity = HistoryEntity(null, squeak.id, squeak.originator.id, it.change, it.displayTimestamp)
            site.database!!.history().upsert(entity)
        }

    }

    internal suspend fun storeFilterKeywords(filterKeywords: List<Team.Keyword>) {
        // All three tables are cleared first, so the stored keywords, team names and links always
        // match exactly the list passed in.
        site.database!!.filterKeywords().purge()
        site.database!!.teamNames().purge()
        site.database!!.teamFilters().purge()
        filterKeywords.forEach {
            // The 0 passed in is not used to link rows. The id returned by carefulInsert is what
            // the join rows below point to.
            val keywordId = site.database!!.filterKeywords().carefulInsert(
                FilterKeywordEntity(0, it.keyword)
            )

            it.teams.forEach { team ->
                val teamNameId = site.database!!.teamNames().carefulInsert(
                    TeamNameEntity(0, team)
                )
                // One join row is written per keyword and team pair. For example, a keyword
                // listing teams A and B yields two team-name inserts and two join rows.
                site.database!!.teamFilters().insert(
                    TeamFilterEntity(0, teamNameId, keywordId)
                )
            }
        }
    }

    private suspend fun <T, K> refreshData(scope: CoroutineScope, result: Pair<List<T>?, OperationResult>, dao: BaseDao<K>, block: (T) -> (K)) {
        val data = result.first
        if (!result.second.isSuccess || data == null) {
            scope.launch(Dispatchers.Main) {
                RefreshDataFailure(this@DataManager, result)()
            }
            return
        }

        dao.purge()

        data.forEach {
            dao.insert(block(it))
        }
    }

    // Marks data for refresh and re-arms the timer every 15 minutes
    private fun setDoRefresh() {
        doRefresh = true
        // The handler is bound to the main looper, so the runnable and the next setDoRefresh both
        // run on the main thread.
        val handler = Handler(Looper.getMainLooper())
        // 900000 ms is 15 × 60 × 1000, which equals 15 minutes.
        handler.postDelayed(timerRunnable, 900000L)
    }



    /**
     * Each listener interface below has one matching add method and one callback taking no
     * arguments. Every registration is held only weakly.
     */
    interface OnFullRefreshCompletedListener {
        fun onFullRefreshCompleted()
    }

    interface OnPrincipalsRefreshCompletedListener {
        fun onPrincipalsRefreshCompleted()
    }

    interface OnSqueaksRefreshCompletedListener {
        fun onSqueaksRefreshCompleted()
    }

    interface OnMetricsRefreshCompletedListener {
        fun onMetricsRefreshCompleted()
    }

    interface OnFilterKeywordsRefreshCompletedListener {
        fun onFilterKeywordsRefreshCompleted()
    }

    interface OnTvClientsRefreshCompletedListener {
        fun onTvClientsRefreshCompleted()
    }

    interface OnTvChannelsRefreshCompletedListener {
        fun onTvChannelsRefreshCompleted()
    }
}
