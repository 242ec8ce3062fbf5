/*
 * Shows the active site's dashboards or boards in a RecyclerView, with a tune-in switch on each
 * dashboard row. A caller sets _isDashboards and calls refresh(). That picks an endpoint and one
 * of two array callbacks. Each callback parses the JSON off the main thread, inside a coroutine
 * tied to job, and then on the main thread replaces the list, sets the empty message, notifies the
 * adapter and calls onRefreshFinishedListener. getItemCount and getItemViewType choose between
 * item rows and a single empty row, and the holders bind rows and send clicks to the selection
 * listeners. Toggling a dashboard switch posts a tune-in or tune-out request, and the server's
 * reply replaces that dashboard in the list.
 */
package com.telnoria.squeaks.ui.listview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.board.Board
import com.telnoria.squeaks.data.model.dashboard.Dashboard
import com.telnoria.squeaks.data.model.site.Site
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.network.NetworkHelper
import com.telnoria.squeaks.utility.extensions.APP_CONTEXT

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PersonalizeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    /**
     * Read from Sites on every access and never cached, so each use sees whichever site is active
     * at that moment.
     */
    private val site: Site?
        get() = Sites.getActiveSite()

    /**
     * Parent of every coroutine this adapter launches. Cancelling it stops pending parses; the
     * array callbacks swap in a fresh Job when they find it cancelled, so later refreshes still
     * run.
     */
    var job: CompletableJob = Job()
    /**
     * Main dispatcher, so list assignments and notifyDataSetChanged after each withContext run on
     * the UI thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    init {
        // Checked only at construction; later code reads the getter again.
        if (site == null) throw Exception("No site has been set.")
    }

    var dashboards: MutableList<Dashboard> = mutableListOf()
    var boards: MutableList<Board> = mutableListOf()
    /**
     * Only true selects dashboards; null and false both select boards, in refresh, getItemCount
     * and getItemViewType alike.
     */
    var _isDashboards: Boolean? = null

    var onDashboardSelectedListener: OnPersonalizeDashboardSelectedListener? = null
    var onBoardSelectedListener: OnPersonalizeBoardSelectedListener? = null
    /**
     * Called by both array callbacks after a successful parse and after a failure.
     */
    var onRefreshFinishedListener: OnRefreshFinishedListener? = null
    var onBoardRefreshFinishedListener: OnRefreshFinishedListener? = null

    /**
     * Text for the single empty row. Set only when a fetch returns no items or fails, and never
     * cleared, so an earlier message stays until replaced.
     */
    private var emptyMessage: String = ""

    /**
     * Sends the fetch and returns at once. The list changes later, when the chosen callback runs.
     */
    fun refresh() {
        if (_isDashboards == true)
            NetworkHelper.getJsonArrayFromSite(site, "/dashboards", jsonCallback, true)
        else
            NetworkHelper.getJsonArrayFromSite(site, "/boards", boardJsonCallback, true)
    }

    private inner class EmptyHolder(val root: View) : RecyclerView.ViewHolder(root)

    inner class DashboardItemHolder(val root: View) : RecyclerView.ViewHolder(root) {

        init {
            // The lambda reads dashboard at click time, so it uses whatever the latest bind
            // assigned.
            root.findViewById<LinearLayout>(R.id.vhpz_layout_primary)?.setOnClickListener { onDashboardItemClicked(dashboard!!) }
        }

        /**
         * Rebinds every view on each assignment because holders are recycled between rows.
         */
        var dashboard: Dashboard? = null
            set(value) {
                field = value
                val icon = root.findViewById<ImageView>(R.id.vhpz_image_icon)
                icon?.setImageDrawable(ContextCompat.getDrawable(APP_CONTEXT, R.drawable.ic_dashboard))
                icon?.alpha = 0.54f
                val name = root.findViewById<TextView>(R.id.vhpz_text_name)
                name?.text = value?.name ?: ""
                val description = root.findViewById<TextView>(R.id.vhpz_text_description)
                description?.text = value?.description ?: ""
                val switch = root.findViewById<Switch>(R.id.vhpz_switch_tune_in)
                switch?.apply {
                    // Enabled only when the dashboard's site has a current user who is not
                    // read-only; any null along the chain disables it.
                    isEnabled = value?.site?.getCurrentUser()?.let { !it.isReadOnly() } ?: false
                    // Detaching first stops the isChecked assignment below from firing
                    // onCheckChanged, which would post a tune-in or tune-out request just from
                    // recycling a row.
                    setOnCheckedChangeListener(null)
                    // Checked when the current user's id is in the dashboard's members, for
                    // example id 7 with members [3, 7] gives checked.
                    isChecked = value?.site?.currentUser?.id?.let { value?.members?.contains(it) } ?: false
                    setOnCheckedChangeListener { _, isChecked ->
                        onCheckChanged(isChecked)
                    }
                }
            }

        private fun onCheckChanged(isChecked: Boolean) {
            // Runs on the Main dispatcher under job. The body is a single zero byte, and the
            // suffix is chosen from the new switch state.
            launch {
                val suffix = if (isChecked) "/tunein" else "/tuneout"
                dashboard?.let { dashboard ->
                    NetworkHelper.postDataToSite(dashboard.site, "/dashboards/${dashboard.id}$suffix", byteArrayOf(0), onUpdateListener, true)
                }
            }
        }

        private val onUpdateListener = object : NetworkHelper.SingleJsonCallback {
            override fun onSuccess(json: JSONObject?) {
                // A null reply does nothing, so the switch keeps the user's toggle without a
                // rebind.
                if (json != null) {
                    try {
                        dashboard?.let { dashboard ->
                            val updatedDashboard = Dashboard(dashboard.site, json)
                            // The dashboard may no longer be in dashboards; indexOfFirst
                            // gives -1 when no id matches.
                            val index = dashboards.indexOfFirst { it.id == dashboard.id }
                            if (index >= 0) dashboards[index] = updatedDashboard
                            // Rebinding sets each switch from the members of the replaced
                            // dashboard, so the switch follows the server's answer.
                            notifyDataSetChanged()
                        }
                    } catch (e: JSONException) {
                        // A reply that cannot be parsed into a Dashboard takes the same toast path
                        // as a network failure.
                        onFail(NetworkHelper.FailReason.JSON_ERROR, null)
                    }
                }

            }

            override fun onFail(failReason: NetworkHelper.FailReason?, failDetails: String?) {
                // Rebinding resets the switch from the unchanged members list, which visually
                // undoes the user's toggle.
                notifyDataSetChanged()
                val reason = when (failReason) {
                    NetworkHelper.FailReason.NO_NETWORK_CONNECTION -> "no network connection."
                    NetworkHelper.FailReason.NOT_FOUND, NetworkHelper.FailReason.UNKNOWN_HOST -> "server was not found."
                    NetworkHelper.FailReason.NOT_LOGGED_IN -> "no user is logged in."
                    NetworkHelper.FailReason.NOT_AUTHORIZED -> "user is not authorized."
                    NetworkHelper.FailReason.MALFORMED_URL -> "URL is malformed."
                    NetworkHelper.FailReason.TIMEOUT -> "server timed out."
                    NetworkHelper.FailReason.SERVER_ERROR -> "the server had an internal error."
                    NetworkHelper.FailReason.OTHER -> "reason is unknown."
                    NetworkHelper.FailReason.CONFLICT -> "the server had an internal error."
                    NetworkHelper.FailReason.JSON_ERROR -> "the server's response was malformed."
                    NetworkHelper.FailReason.CANCELLED -> "the request was cancelled."
                    NetworkHelper.FailReason.CONNECT_ERROR -> "unable to connect to server."
                    NetworkHelper.FailReason.REFUSED -> "the connection to the server was refused."
                    // With no reason the toast reads just "Error; ".
                    null -> ""
                }
                Toast.makeText(APP_CONTEXT, "Error; $reason", Toast.LENGTH_LONG).show()
            }
        }
    }

    inner class BoardItemHolder(val root: View) : RecyclerView.ViewHolder(root) {

        /**
         * Shares the dashboard row layout, so it blanks the description and tune-in text and hides
         * and disables the switch rather than leaving recycled values.
         */
        var board: Board? = null
            set(value) {
                field = value
                val icon = root.findViewById<ImageView>(R.id.vhpz_image_icon)
                icon?.setImageDrawable(ContextCompat.getDrawable(APP_CONTEXT, R.drawable.ic_desktop_mac_black_24dp))
                icon?.alpha = 0.54f
                val title = root.findViewById<TextView>(R.id.vhpz_text_name)
                title?.text = value?.title ?: ""
                val description = root.findViewById<TextView>(R.id.vhpz_text_description)
                description?.text = ""
                val tuneInText = root.findViewById<TextView>(R.id.vhpz_text_tune_in)
                tuneInText?.text = ""
                val tuneInSwitch = root.findViewById<Switch>(R.id.vhpz_switch_tune_in)
                tuneInSwitch?.visibility = View.GONE
                tuneInSwitch?.isEnabled = false
            }

        init {
            root.findViewById<LinearLayout>(R.id.vhpz_layout_primary)?.setOnClickListener { onBoardItemClicked(board!!) }
        }

    }

    /**
     * Shows emptyMessage, which stays "" until a fetch sets it.
     */
    private fun bindEmptyHolder(holder: EmptyHolder) {
        val text = holder.root.findViewById<TextView>(R.id.vhes_text)
        text?.text = emptyMessage
    }

    /**
     * Dashboard and board rows inflate the same layout; any other type, in practice TYPE_EMPTY,
     * gets the empty layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            TYPE_DASHBOARD -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.vh_personalize, parent, false)
                DashboardItemHolder(v)
            }

            TYPE_BOARD -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.vh_personalize, parent, false)
                BoardItemHolder(v)
            }

            else -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.vh_empty_simple, parent, false)
                EmptyHolder(v)
            }
        }
    }

    /**
     * An empty list still counts as one row, the empty row. For example, boards mode with 0 boards
     * gives 1, and with 4 boards gives 4.
     */
    override fun getItemCount(): Int {
        return if (_isDashboards == true)
            if (dashboards.isNotEmpty()) dashboards.size else 1
        else
            if (boards.isNotEmpty()) boards.size else 1
    }

    /**
     * Every row gets the same type, chosen by _isDashboards and whether that list is non-empty;
     * position is not consulted.
     */
    override fun getItemViewType(position: Int): Int {
        return if (_isDashboards == true)
            if (dashboards.isNotEmpty()) TYPE_DASHBOARD else TYPE_EMPTY
        else
            if (boards.isNotEmpty()) TYPE_BOARD else TYPE_EMPTY
    }

    /**
     * Indexing is in range because item holders are created only when the list is non-empty and
     * the count equals its size.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is EmptyHolder -> bindEmptyHolder(holder)
            is DashboardItemHolder -> {
                holder.dashboard = dashboards[position]
            }
            is BoardItemHolder -> {
                holder.board = boards[position]
            }
        }
    }

    // Lets a JSONArray of objects be walked with a for loop.
    operator fun JSONArray.iterator(): Iterator<JSONObject> =
        (0 until length()).asSequence().map { get(it) as JSONObject }.iterator()

    private val jsonCallback = object : NetworkHelper.ArrayJsonCallback {
        override fun onSuccess(jsonArray: JSONArray?) {
            // launch on a cancelled job would never run the block, so a new Job is installed
            // first.
            if (job.isCancelled) job = Job()
            launch {
                val dashboardArray = mutableListOf<Dashboard>()
                try {
                // Parsing runs on Default; dashboardArray is read again only after withContext
                // returns on Main.
                withContext(Dispatchers.Default) {
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (j in jsonArray) {
                            // Each entry is built for the site active while parsing, re-read
                            // through the getter.
                            val newDashboard = Dashboard(site!!, j)
                            dashboardArray.add(newDashboard)
                        }
                    }
                }
                } catch (e: CancellationException) {
                    // Rethrown so the coroutine ends as cancelled instead of reporting a JSON
                    // error.
                    throw e
                } catch (e: Exception) {
                    // Any other exception, such as a JSONException or a non-object element failing
                    // the cast in the iterator, goes through onFail. The old dashboards stay, and
                    // emptyMessage gets the default text because failDetails is null.
                    onFail(NetworkHelper.FailReason.JSON_ERROR, null)
                    return@launch
                }
                // The whole list is replaced, not merged, so positions refer to the new response.
                dashboards = dashboardArray
                if (dashboards.isEmpty()) emptyMessage = "You have no dashboards."
                notifyDataSetChanged()
                onRefreshFinishedListener?.onRefreshFinished()
            }
        }

        // The current list is kept. The new emptyMessage is seen only if that list is empty.
        override fun onFail(failReason: NetworkHelper.FailReason?, failDetails: String?) {
            onRefreshFinishedListener?.onRefreshFinished()
            if (failDetails != null) emptyMessage = failDetails
            else emptyMessage = "Unable to get boards from the server."
            notifyDataSetChanged()
        }
    }

    /**
     * Handles board responses the same way as jsonCallback, building Board entries into boards.
     */
    private val boardJsonCallback = object : NetworkHelper.ArrayJsonCallback {
        override fun onSuccess(jsonArray: JSONArray?) {
            if (job.isCancelled) job = Job()
            launch {
                val boardArray = mutableListOf<Board>()
                try {
                withContext(Dispatchers.Default) {
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (j in jsonArray) {
                            val newBoard = Board(site!!, j)
                            boardArray.add(newBoard)
                        }
                    }
                }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    onFail(NetworkHelper.FailReason.JSON_ERROR, null)
                    return@launch
                }
                boards = boardArray
                // A non-empty result leaves emptyMessage as it was.
                if (boards.isEmpty()) emptyMessage = "You have no boards."
                notifyDataSetChanged()
                onRefreshFinishedListener?.onRefreshFinished()
            }
        }

        // Keeps the current boards, ends the refresh and stores the failure text for the empty
        // row.
        override fun onFail(failReason: NetworkHelper.FailReason?, failDetails: String?) {
            onRefreshFinishedListener?.onRefreshFinished()
            if (failDetails != null) emptyMessage = failDetails
            else emptyMessage = "Unable to get boards from the server."
            notifyDataSetChanged()
        }
    }

    /**
     * Called only from a row click after binding, so the dashboard is the one bound to that row.
     */
    private fun onDashboardItemClicked(dashboard: Dashboard) {
        onDashboardSelectedListener?.onPersonalizeDashboardSelected(dashboard)
    }

    private fun onBoardItemClicked(board: Board) {
        onBoardSelectedListener?.onPersonalizeBoardSelected(board)
    }

    /**
     * Row type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    companion object {
        private const val TYPE_EMPTY = 2
        private const val TYPE_DASHBOARD = 0
        private const val TYPE_BOARD = 1
    }

    /**
     * Receives the dashboard whose row was clicked.
     */
    interface OnPersonalizeDashboardSelectedListener {
        fun onPersonalizeDashboardSelected(dashboard: Dashboard?)
    }

    /**
     * Receives the board whose row was clicked.
     */
    interface OnPersonalizeBoardSelectedListener {
        fun onPersonalizeBoardSelected(board: Board?)
    }

    /**
     * Signals that a refresh has ended, whether it succeeded or failed.
     */
    interface OnRefreshFinishedListener {
        fun onRefreshFinished()
    }
}
