/*
 * Shows the dashboards that the active site returns from its "/dashboards" endpoint, keeping only
 * those whose members include the site's current user, in a RecyclerView. refresh() starts the
 * network request, and jsonCallback receives the result. On success, the array is parsed on a
 * background dispatcher and then swapped into dashboards on the main thread. On failure,
 * emptyMessage is set, and that message fills a single placeholder row whenever the list is empty.
 * Row clicks go out through onDashboardSelectedListener, and the end of every refresh, whether it
 * succeeded or failed, goes out through onRefreshFinishedListener.
 */
package com.telnoria.squeaks.ui.listview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.telnoria.squeaks.R
import com.telnoria.squeaks.SqueaksApplication
import com.telnoria.squeaks.data.model.dashboard.Dashboard
import com.telnoria.squeaks.data.model.site.Site
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.network.NetworkHelper

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * The adapter is its own coroutine scope on Main plus job, so parsing results are always written
 * back on the main thread, and cancelling job drops any parse still pending.
 */
class DashboardsListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    companion object {
        /**
         * TYPE_EMPTY is used only while dashboards is empty, and then it is the single row.
         */
        private const val TYPE_EMPTY = 1
        private const val TYPE_DASHBOARD = 0
    }

    var onDashboardSelectedListener: OnDashboardSelectedListener? = null
    var onRefreshFinishedListener: OnRefreshFinishedListener? = null

    /**
     * The active site is read again on every access, so this follows the current active site
     * rather than one captured at construction.
     */
    internal val site: Site? get() = Sites.getActiveSite()

    internal var dashboards = arrayListOf<Dashboard>()
    internal var emptyMessage = ""

    /**
     * The owner may cancel this job. onSuccess swaps in a new job because a cancelled job would
     * make launch start nothing.
     */
    var job: CompletableJob = Job()
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job

    init {
        // Construction throws if no active site exists, so a Sites.getActiveSite() value must be
        // set before the adapter is created.
        if (site == null) {
            throw Exception("No site has been set.")
        }
    }

    fun refresh() {
        // The response is delivered to jsonCallback, which updates dashboards or emptyMessage and
        // then notifies both listeners.
        NetworkHelper.getJsonArrayFromSite(site, "/dashboards", jsonCallback, true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DASHBOARD -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.vh_generic_two_text, parent, false)
                DashboardItemHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.vh_empty_simple, parent, false)
                EmptyHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        // An empty list still reports one row, for the empty message. For example, with 0
        // dashboards this returns 1, and with 4 it returns 4.
        return if(dashboards.isEmpty()) 1 else dashboards.size
    }

    override fun getItemViewType(position: Int): Int {
        // The position is ignored because the list is either wholly empty or wholly dashboards.
        return if(dashboards.isEmpty()) TYPE_EMPTY else TYPE_DASHBOARD
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is EmptyHolder) {
            bindEmptyHolder(holder)
        } else if (holder is DashboardItemHolder) {
            bindDashboardItemHolder(holder, dashboards[position])
        }
    }

    private fun bindEmptyHolder(holder: EmptyHolder) {
        val text = holder.root.findViewById<TextView>(R.id.vhes_text)
        text?.text = emptyMessage
    }

    private fun bindDashboardItemHolder(holder: DashboardItemHolder, dashboard: Dashboard) {
        val imageView = holder.root.findViewById<ImageView>(R.id.vhgtt_image_icon)
        imageView?.let {
            it.setImageDrawable(ContextCompat.getDrawable(SqueaksApplication.getApplicationInstance(), R.drawable.ic_dashboard))
            it.alpha = 0.54f
        }
        val vhgtvTextOne = holder.root.findViewById<TextView>(R.id.vhgtt_text_one)
        vhgtvTextOne?.let {
            it.text = dashboard.name
        }
        val vhgtvTextTwo = holder.root.findViewById<TextView>(R.id.vhgtt_text_two)
        vhgtvTextTwo?.let {
            it.text = dashboard.description
        }
    }

    internal fun onDashboardItemClicked(dashboard: Dashboard) {
        onDashboardSelectedListener?.onDashboardSelected(dashboard)
    }

    internal inner class DashboardItemHolder(val root: View) : RecyclerView.ViewHolder(root) {
        init {
            val vhgttLayoutMain: LinearLayout? = root.findViewById(R.id.vhgtt_layout_main)
            vhgttLayoutMain?.setOnClickListener {
                // adapterPosition is NO_POSITION while the item is being removed or a layout is
                // pending, and indexing dashboards with it would throw.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener // Exits the lambda function
                val dashboard = dashboards[position]  // Gets the dashboard.
                onDashboardItemClicked(dashboard)     // Calls the click function in the adapter.
            }
        }
    }

    private inner class EmptyHolder(val root: View) : RecyclerView.ViewHolder(root)

    /*___________________________________________________________________________________________

        Callback handlers.
    ___________________________________________________________________________________________*/

    private val jsonCallback = object : NetworkHelper.ArrayJsonCallback {
        override fun onSuccess(jsonArray: JSONArray?) {

            // Launching in a cancelled job would never run the block, so a fresh job is installed
            // first.
            if (job.isCancelled) {
                job = Job()
            }
            launch {

                val dashboards = arrayListOf<Dashboard>()

                try {
                // Parsing runs off the main thread into a local list, so the displayed list stays
                // unchanged until parsing has fully succeeded.
                withContext(Dispatchers.Default) {
                    if (jsonArray != null && jsonArray.length() != 0) {
                        for (jsonObject in jsonArray) {
                            val dashboard = Dashboard(site!!, jsonObject)
                            // A dashboard is kept only when its members contain the current user's
                            // id. If the user or id is null, nothing is kept. For example, members
                            // [3, 7] are kept for user 7 and dropped for user 5.
                            if (site?.currentUser?.id?.let { dashboard.members.contains(it) } == true) {
                                dashboards.add(dashboard)
                            }
                        }
                    }
                }
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so that a cancelled parse is not reported as a JSON
                    // error.
                    throw e
                } catch (e: Exception) {
                    // Any parse failure, including a ClassCastException from the JSONArray
                    // iterator, is routed to onFail, and the previous dashboards are left in
                    // place.
                    onFail(NetworkHelper.FailReason.JSON_ERROR, null)
                    return@launch
                }

                this@DashboardsListAdapter.dashboards = dashboards

                // The message is set only for an empty result. With a non-empty list, the old
                // message stays but is not shown, because no empty row exists.
                if (this@DashboardsListAdapter.dashboards.isEmpty()) {
                    emptyMessage = "You have no dashboards."
                }

                notifyDataSetChanged()

                onRefreshFinishedListener?.onRefreshFinished()
            }
        }

        override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String?) {

            // The refresh-finished listener is told before the message changes, so the caller
            // learns the refresh ended even though the list only shows the reason afterwards.
            onRefreshFinishedListener?.onRefreshFinished()

            if (failDetails != null) {
                emptyMessage = failDetails
            } else {
                emptyMessage = "Unable to get dashboards from the server."
            }
            notifyDataSetChanged()
        }
    }

    /**
     * This iterator lets a JSONArray be used in a for loop. Each element is cast to JSONObject, so
     * any non-object element throws.
     */
    operator fun JSONArray.iterator(): Iterator<JSONObject> = (0 until length()).asSequence().map { get(it) as JSONObject }.iterator()

    interface OnDashboardSelectedListener {
        fun onDashboardSelected(dashboard: Dashboard)
    }

    interface OnRefreshFinishedListener {
        fun onRefreshFinished()
    }
}
