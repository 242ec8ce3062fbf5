/*
 * Shows the active site's boards in a one-column grid backed by BoardsListAdapter, with
 * pull-to-refresh and a personalize button. At construction the fragment registers itself as the
 * adapter's selection and refresh-finished listener. It then passes each selected board on to
 * onBoardsSelectedListener and stops the swipe spinner when a refresh ends. Each onResume reloads
 * the adapter and sends the "MY BOARDS" title to the host's UI listener, and onDestroy cancels the
 * adapter's job.
 */
package com.telnoria.squeaks.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.board.Board
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener
import com.telnoria.squeaks.ui.listview.BoardsListAdapter
import com.telnoria.squeaks.ui.listview.BoardsListAdapter.OnBoardSelectedListener
import com.telnoria.squeaks.ui.listview.BoardsListAdapter.OnRefreshFinishedListener

class BoardsFragment: Fragment(), OnBoardSelectedListener, OnRefreshFinishedListener {

    private val adapter = BoardsListAdapter()

    private var root: View? = null

    var changeAddSqueakButtonVisibilityListener: UpdateFragmentDependantUIElementsListener? = null

    var onBoardsSelectedListener: OnBoardSelectedListener? = null
    var onPersonalizeClickedListener: OnPersonalizeClickedListener? = null

    /**
     * These are wired at construction, so callbacks can arrive before any view exists;
     * onRefreshFinished handles that case by checking root.
     */
    init {
        adapter.onRefreshFinishedListener = this
        adapter.onBoardSelectedListener = this
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val localRoot = inflater.inflate(R.layout.f_dashboards, container, false)

        val swipeRefresh = localRoot.findViewById<SwipeRefreshLayout>(R.id.fdb_layout_swipe_refresh)
        swipeRefresh?.setOnRefreshListener { adapter.refresh() }

        val recycler = localRoot.findViewById<RecyclerView>(R.id.fdb_recycler)
        recycler?.let {
            it.adapter = adapter
            // A GridLayoutManager with a span count of 1 lays the boards out as a single column.
            it.layoutManager = GridLayoutManager(it.context, 1)
        }

        val fab = localRoot.findViewById<FloatingActionButton>(R.id.fdb_fab)

        fab?.let { f ->
            val site = Sites.getActiveSite()
            // This is null when there is no active site or no current user, and that is treated as
            // read-only, so the button shows only when isReadOnly is false.
            val isUserReadOnly = site?.currentUser?.isReadOnly

            // Only users with write access may personalize
            if(isUserReadOnly == null || isUserReadOnly == true) {
                f.hide()
            } else {
                f.show()
            }

            // Clicks do nothing while no personalize listener is attached.
            f.setOnClickListener {
                onPersonalizeClickedListener?.onPersonalizeClicked()
            }
        }


        root = localRoot

        return localRoot
    }

    override fun onResume() {
        super.onResume()
        // The list reloads every time the fragment resumes, not only on pull-to-refresh.
        adapter.refresh()
        changeAddSqueakButtonVisibilityListener?.updateUIElements(
            false,"MY BOARDS", true,true,false)
    }

    override fun onBoardSelected(board: Board) {
        onBoardsSelectedListener?.onBoardSelected(board)
    }

    override fun onRefreshFinished() {

        // root stays null until onCreateView runs; until then a finished refresh changes nothing.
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

    interface OnPersonalizeClickedListener {
        fun onPersonalizeClicked()
    }
}
