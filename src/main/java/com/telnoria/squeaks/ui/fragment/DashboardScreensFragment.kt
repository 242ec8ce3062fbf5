/*
 * Displays the screens of one Dashboard in a vertical list through DashboardScreensAdapter, and
 * lets the user reload that dashboard by swiping. setDashboard must be called to give the adapter
 * its parent. A swipe then fetches /dashboards/{id} from the dashboard's site, builds a new
 * Dashboard from the returned JSON and feeds it back through setDashboard. onLoadingFinished, the
 * adapter's loading callback, clears the spinner and hides the loading overlay, and a failed fetch
 * calls the same method.
 */
package com.telnoria.squeaks.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.telnoria.squeaks.data.model.dashboard.Dashboard
import com.telnoria.squeaks.databinding.FDashboardScreensBinding
import com.telnoria.squeaks.network.NetworkHelper
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener
import com.telnoria.squeaks.ui.listview.DashboardScreensAdapter
import com.telnoria.squeaks.ui.listview.DashboardScreensAdapter.LoadingListener

import java.util.Locale

import org.json.JSONObject

class DashboardScreensFragment: Fragment(), LoadingListener {

    var changeAddSqueakButtonVisibilityListener: UpdateFragmentDependantUIElementsListener? = null
    private var _binding: FDashboardScreensBinding? = null
    private var root: View? = null

    private val adapter = DashboardScreensAdapter()

    private var dashboard: Dashboard? = null

    init {
        adapter.loadingListener = this
    }

    /**
     * This keeps the fragment's copy and the adapter's parent in step: the swipe handler reads the
     * first, and onResume's title reads the second.
     */
    fun setDashboard(dashboard: Dashboard){
        this.dashboard = dashboard
        adapter.parent = dashboard
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = FDashboardScreensBinding.inflate(inflater, container, false)

        // The loading overlay starts visible and is hidden only by onLoadingFinished.
        _binding?.fdsLayoutLoading?.visibility = View.VISIBLE
        root = _binding?.root

        _binding?.fdsLayoutSwipeRefresh?.setOnRefreshListener {
            dashboard?.let { dashboard ->
                NetworkHelper.getJsonFromSite(
                    dashboard.site, "/dashboards/${dashboard.id}", dashboardRefreshListener, true)
            }
        }

        _binding?.fdsRecycler?.let {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(it.context,RecyclerView.VERTICAL,false)
            it.isNestedScrollingEnabled = true
        }

        return root
    }

    override fun onResume() {
        super.onResume()
        // The title falls back to "SQUEAKS" when no dashboard or name is set; a name such as "Ops"
        // becomes "OPS".
        val title = adapter.parent?.name?.uppercase(Locale.getDefault()) ?: "SQUEAKS"
        changeAddSqueakButtonVisibilityListener?.updateUIElements(
            false, title, true,false,false)
    }

    override fun onDetach() {
        super.onDetach()
        // Adapter work is cancelled in onDetach, so it stops once the fragment leaves its host.
        adapter.job.cancel()
        adapter.killAttributeRunners()
    }

    override fun onLoadingFinished() {
        _binding?.fdsLayoutSwipeRefresh?.isRefreshing = false
        _binding?.fdsLayoutLoading?.visibility = View.GONE
    }

    private val dashboardRefreshListener = object: NetworkHelper.SingleJsonCallback {
        override fun onSuccess(json: JSONObject?) {
            // A null response body is ignored, and the success path does not itself clear the
            // refresh state.
            json?.let { dashboardJson ->

                dashboard?.let {
                    // The refreshed Dashboard keeps the old one's site, because only the JSON
                    // comes back from the request.
                    val refreshedDashboard = Dashboard(it.site, dashboardJson)
                    setDashboard(refreshedDashboard)
                }
            }

        }

        override fun onFail(failReason: NetworkHelper.FailReason, failDetails: String) {
            onLoadingFinished()
        }

    }
}
