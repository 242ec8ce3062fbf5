/*
 * Shows a list of boards or dashboards in a RecyclerView backed by one PersonalizeAdapter, which
 * the fragment creates and flags with its mode. onCreateView wires pull-to-refresh to the adapter
 * and keeps the inflated root. The adapter calls onRefreshFinished, which finds the swipe layout
 * again through that root to stop its spinner. Each onResume reloads the adapter and passes the
 * host listener a label for the current mode; onDestroy cancels the adapter's job.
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
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener
import com.telnoria.squeaks.ui.listview.PersonalizeAdapter

/**
 * The default value gives the no-argument constructor that the system uses to rebuild the
 * fragment; MainActivityKt then replaces it with its main screen.
 */
class PersonalizeFragment(isDashboards: Boolean = false) : Fragment(), PersonalizeAdapter.OnRefreshFinishedListener {

    var changeAddSqueakButtonVisibilityListener: UpdateFragmentDependantUIElementsListener? = null
    private var root: View? = null
    val adapter = PersonalizeAdapter()
    /**
     * Only true selects "DASHBOARDS" in onResume; false or null both give "BOARDS".
     */
    var _isDashboards: Boolean? = isDashboards

    init {
        // Registered in init, so the callback is in place before the first refresh in onResume.
        adapter.onRefreshFinishedListener = this
        adapter._isDashboards = isDashboards
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val root = inflater.inflate(R.layout.f_call_for, container, false)

        val swipeRefreshLayout: SwipeRefreshLayout? = root.findViewById(R.id.fcf_layout_swipe_refresh)
        swipeRefreshLayout?.setOnRefreshListener { adapter.refresh() }

        val recycler: RecyclerView? = root.findViewById(R.id.fcf_recycler)
        if (recycler != null) {
            recycler.adapter = adapter
            recycler.layoutManager = LinearLayoutManager(recycler.context, RecyclerView.VERTICAL, false)
        }

        // Typed non-null, so a layout without this id fails here with an exception.
        val addSqueakButton: FloatingActionButton = root.findViewById(R.id.fm_button_add_call_for)
        addSqueakButton.visibility = View.INVISIBLE

        // Kept so onRefreshFinished can reach the swipe layout after this method has returned.
        this.root = root

        return root

    }

    override fun onResume() {
        super.onResume()

        adapter.refresh()

        // hide AddSqueak button
        if (_isDashboards == true) {
            changeAddSqueakButtonVisibilityListener?.updateUIElements(false, "DASHBOARDS", true, false, false)
        } else {
            changeAddSqueakButtonVisibilityListener?.updateUIElements(false, "BOARDS", true, false, false)
        }
    }

    override fun onRefreshFinished() {
        val swipeRefreshLayout: SwipeRefreshLayout? = root?.findViewById(R.id.fcf_layout_swipe_refresh)
        if (swipeRefreshLayout != null) {
            // Refreshes started from onResume also end here even though no swipe spinner is
            // showing, hence the check.
            if (swipeRefreshLayout.isRefreshing)
                swipeRefreshLayout.isRefreshing = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The adapter lives as long as the fragment, so its job is cancelled with the fragment,
        // not with the view.
        adapter.job.cancel()
    }
}
