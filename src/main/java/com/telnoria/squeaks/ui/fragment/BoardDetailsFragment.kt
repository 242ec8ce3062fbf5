/*
 * Shows one board's detail lists in a single recycler, switching between notes and the other lists
 * with tabs. The host hands over the notes, activities and tasks through the setters. It then
 * calls runAdapter to rebuild the rows. BoardDetailsAdapter reports back through onLoadingFinished
 * to hide the loading overlay. The view binding exists only between onCreateView and
 * onDestroyView, so that callback checks for it first.
 */
package com.telnoria.squeaks.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.tabs.TabLayout
import com.telnoria.squeaks.data.model.board.ActivityTask
import com.telnoria.squeaks.data.model.board.BoardActivity
import com.telnoria.squeaks.data.model.board.Note
import com.telnoria.squeaks.databinding.FBoardDetailBinding
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener
import com.telnoria.squeaks.ui.listview.BoardDetailsAdapter

class BoardDetailsFragment : Fragment(), BoardDetailsAdapter.LoadingListener{

    /**
     * The adapter is a field, so it lives as long as the fragment and outlives each view. It
     * registers this fragment as its loading listener.
     */
    private val adapter = BoardDetailsAdapter().apply { loadingListener = this@BoardDetailsFragment }

    private var _binding: FBoardDetailBinding? = null
    /**
     * Throws a NullPointerException if used before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    var changeAddSqueakButtonVisibilityListener: UpdateFragmentDependantUIElementsListener? = null

    /**
     * The setters here and below only store lists on the adapter; rows change only when runAdapter
     * is called.
     */
    fun setNotes(notes: List<Note>){
        adapter.notes = notes
    }

    fun setActivities(activities: List<BoardActivity>){
        adapter.activities = activities
    }

    fun setTasks(tasks: List<ActivityTask>){
        adapter.tasks = tasks
    }

    /**
     * Rebuilds the rows from the stored lists and the current displayNotes flag.
     */
    fun runAdapter(){
        adapter.run()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{

        _binding = FBoardDetailBinding.inflate(inflater, container, false)

        binding.fbdLayoutLoading.visibility = View.VISIBLE // Show loading icon
        // Pull-to-refresh is switched off here; the swipe layout is only reset by
        // onLoadingFinished.
        binding.fbdLayoutSwipeRefresh.isEnabled = false
        binding.fbdLayoutSwipeRefresh.isActivated = false

        // Configure tabs
        binding.boardDetailsTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab){
                // Tab 0 sets displayNotes to true; any other tab sets it false, so the adapter
                // shows its other lists.
                adapter.displayNotes = tab.position == 0 // Set to display appropriate list
                runAdapter() // Rerecycle items based on display selection
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // Create and setup recycler adapter for board details
        val layoutManager= GridLayoutManager(binding.fbdRecycler.context, 1)
        binding.fbdRecycler.adapter = adapter
        // A grid with a span count of 1 lays rows out as a single column.
        binding.fbdRecycler.layoutManager = layoutManager
        binding.fbdRecycler.isNestedScrollingEnabled = true

        // Called directly, so the overlay made visible above is hidden again before the view is
        // returned.
        onLoadingFinished() // Hide loading icon and refreshing icon

        return binding.root
    }

    /**
     * On each resume the host listener, if set, gets the fixed values for the DETAILS screen; with
     * no listener nothing is sent.
     */
    override fun onResume(){
        super.onResume()
        // Update fragment dependent ui elements
        changeAddSqueakButtonVisibilityListener?.updateUIElements(false, "DETAILS", true, false, false)
    }

    override fun onDestroyView(){
        super.onDestroyView()
        // Detaching the adapter lets the recycler and its views be released while the adapter
        // field lives on.
        _binding?.fbdRecycler?.adapter = null
        _binding = null
    }

    // Called when the adapter finishes loading
    override fun onLoadingFinished(){
        // The adapter may finish after the view is destroyed; in that case nothing is touched.
        val currentBinding = _binding ?: return
        currentBinding.fbdLayoutSwipeRefresh.isRefreshing = false // Reset to non refreshing
        currentBinding.fbdLayoutLoading.visibility = View.GONE // Hide loading icon
    }

}
