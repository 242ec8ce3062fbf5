/*
 * Lists dashboards vertically through DashboardsListAdapter, with pull-to-refresh and a
 * personalize button that appears only for users with write access on the active site. At
 * construction the fragment becomes the adapter's selection and refresh-finished listener. It then
 * relays each chosen dashboard to onDashboardSelectedListener and ends the swipe spinner when the
 * adapter finishes. onResume reloads the list and sends the "MY DASHBOARDS" title to the host, and
 * onDestroy cancels the adapter's job.
 */
package com.telnoria.squeaks.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.dashboard.Dashboard
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener
import com.telnoria.squeaks.ui.listview.DashboardsListAdapter
import com.telnoria.squeaks.ui.listview.DashboardsListAdapter.OnDashboardSelectedListener
import com.telnoria.squeaks.ui.listview.DashboardsListAdapter.OnRefreshFinishedListener

class DashboardsFragment: Fragment(), OnDashboardSelectedListener, OnRefreshFinishedListener {

    private val adapter = DashboardsListAdapter()

    private var root: View? = null

    var changeAddSqueakButtonVisibilityListener: UpdateFragmentDependantUIElementsListener? = null

    var onDashboardSelectedListener: OnDashboardSelectedListener? = null
    var onPersonalizeClickedListener: OnPersonalizeClickedListener? = null

    init {
        adapter.onRefreshFinishedListener = this
        adapter.onDashboardSelectedListener = this
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // This inflates the same f_dashboards layout and fdb_ view IDs that the boards screen
        // uses.
        val localRoot = inflater.inflate(R.layout.f_dashboards, container, false)

        val swipeRefresh = localRoot.findViewById<SwipeRefreshLayout>(R.id.fdb_layout_swipe_refresh)
        swipeRefresh?.setOnRefreshListener { adapter.refresh() }

        val recycler = localRoot.findViewById<RecyclerView>(R.id.fdb_recycler)
        recycler?.let {
            it.adapter = adapter
            // A plain vertical LinearLayoutManager is used here, unlike the one-column grid used
            // for boards.
            it.layoutManager = LinearLayoutManager(it.context,RecyclerView.VERTICAL, false)
        }

        val fab = localRoot.findViewById<FloatingActionButton>(R.id.fdb_fab)

        fab?.let { f ->
            val site = Sites.getActiveSite()
            // A missing site and a missing user both give null here, which hides the button just
            // as read-only does.
            val isUserReadOnly = site?.currentUser?.isReadOnly

            // Only users with write access may personalize
            if(isUserReadOnly == null || isUserReadOnly == true) {
                f.hide()
            } else {
                f.show()
            }

            f.setOnClickListener {
                // Clicks are a no-op until a personalize listener is attached.
                onPersonalizeClickedListener?.onPersonalizeClicked()
            }
        }


        root = localRoot

        return localRoot
    }

    override fun onResume() {
        super.onResume()
        // The list reloads on every resume as well as on swipe.
        adapter.refresh()
        changeAddSqueakButtonVisibilityListener?.updateUIElements(
            false,"MY DASHBOARDS", true,true,false)
    }

    override fun onDashboardSelected(dashboard: Dashboard) {
        onDashboardSelectedListener?.onDashboardSelected(dashboard)
    }

    override fun onRefreshFinished() {

        // Before onCreateView, root is null and a finished refresh is ignored; otherwise the
        // spinner is turned off only if it is running.
        root?.let {
            val swipeRefresh = it.findViewById<SwipeRefreshLayout>(R.id.fdb_layout_swipe_refresh)

            if(swipeRefresh?.isRefreshing == true) {
                swipeRefresh.isRefreshing = false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.job.cancel()
    }

    /**
     * The host implements this to react to the personalize button.
     */
    interface OnPersonalizeClickedListener {
        fun onPersonalizeClicked()
    }
}
