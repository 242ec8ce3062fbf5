package com.telnoria.squeaks.ui.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.dashboard.Dashboard
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.data.model.message.metric.MetricsManager
import com.telnoria.squeaks.databinding.FDashboardScreensWideBinding
import com.telnoria.squeaks.utility.extensions.setVisible
import com.telnoria.squeaks.utility.extensions.toPx
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * [WideDashboardScreensFragment]
 *
 * The [Fragment] that is used for displaying the dashboard screens in a
 * wide layout.
 *
 */
class WideDashboardScreensFragment : Fragment(), CoroutineScope by MainScope(),
    MetricsManager.OnChangeListener {

    companion object {

        /**
         * TAG
         *
         * The [String] used for logging errors or debugging messages
         * to the console.
         */
        private const val TAG = "WideDbScreens"

        /**
         * generateGuideLine()
         *
         * Generate a [Guideline] item used to position a dashboard screen.
         *
         * @param orientation - The [Int] value (e.g. [LayoutParams.VERTICAL]) of
         * the orientation of the [Guideline] to be generated.
         * @param percentPosition - The [Float] value of the percent position of
         * the [Guideline] to be generated.
         * @return [Guideline] - The [Guideline] that was generated.
         */
        fun generateGuideLine(
            context: Context,
            orientation: Int, percentPosition: Float,
        ): Guideline {
            val guide = Guideline(context)
            // Constraints refer to views by id, so every guideline needs a unique id before a
            // screen can attach to it.
            guide.id = View.generateViewId()
            guide.layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                guidePercent = percentPosition
                this.orientation = orientation
            }
            return guide
        }
    }

    /**
     * _binding
     *
     * The [FDashboardScreensWideBinding] instance is used to gain access to
     * the views contained within this [Fragment].
     */
    private var _binding: FDashboardScreensWideBinding? = null

    /**
     * binding
     *
     * Non-null access to [_binding]; only valid while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * dashboard
     *
     * The [Dashboard] object that will contain the data of the
     * [Site] that this [Fragment] is associated with.
     */
    private var dashboard: Dashboard? = null

    /**
     * [errorHandler]
     *
     * The [CoroutineExceptionHandler] that is used to handle any exception
     * that occurs when a coroutine is being executed.
     */
    private val errorHandler = CoroutineExceptionHandler { _, exception ->
        Log.e(TAG, "An error occurred in a coroutine.", exception)
    }

    /**
     * root
     *
     * The root [ConstraintLayout] that the dashboard screens will be
     * contained in and built in.
     */
    private var root: ConstraintLayout? = null

    /**
     * setDashboard()
     *
     * Set the [Dashboard] instance that contains the data that will
     * be displayed in this [Fragment].
     *
     * @param dashboard - The [Dashboard] instance that contains the data
     * that will be displayed in this [Fragment].
     */
    fun setDashboard(dashboard: Dashboard) {
        this.dashboard = dashboard
        // Server data is fetched before the layout is built. Any exception is logged by
        // errorHandler rather than thrown.
        launch(Dispatchers.Main + errorHandler) {
            this@WideDashboardScreensFragment.dashboard?.let {
                dashboard.getServerData()
                buildDashboard()
            }
        }
    }

    /**
     * buildDashboard()
     *
     * Build the dashboard screens and place them in the root layout.
     */
    private fun buildDashboard() {
        // Returns without building while there is no dashboard or view, or once the fragment is
        // detached from its context.
        val dashboard = dashboard ?: return
        val root = root ?: return
        val context = context ?: return

        // Clears earlier output so a rebuild does not stack screens on top of old ones.
        root.removeAllViews()
        binding.fdsLayoutConstraint.removeAllViews()

        launch(Dispatchers.Main) {
            // Holds the guidelines and screen views together. The guidelines must sit in the same
            // ConstraintLayout as the views constrained to them.
            val viewList = mutableListOf<View>()
            dashboard.screens.forEach { screen ->

                var start: Float
                var end: Float
                var top: Float
                var bottom: Float

                // A screen without a position gets no guidelines and no view.
                screen.position?.let { pos ->

                    start = pos.x.toFloat()
                    // Positions are treated as fractions of the parent, since guidePercent is a
                    // fraction. For example, x = 0.25 and width = 0.5 put the guides at 0.25 and
                    // 0.75.
                    end = pos.width.toFloat() + pos.x.toFloat()
                    top = pos.y.toFloat()
                    bottom = pos.height.toFloat() + pos.y.toFloat()

                    val leftGuidLine =
                        generateGuideLine(
                            context,
                            LayoutParams.VERTICAL,
                            start
                        )
                    viewList.add(leftGuidLine)
                    val rightGuideLine =
                        generateGuideLine(
                            context,
                            LayoutParams.VERTICAL,
                            end
                        )
                    viewList.add(rightGuideLine)
                    val topGuideLine =
                        generateGuideLine(
                            context,
                            LayoutParams.HORIZONTAL,
                            top
                        )
                    viewList.add(topGuideLine)
                    val bottomGuideLine =
                        generateGuideLine(
                            context,
                            LayoutParams.HORIZONTAL,
                            bottom
                        )
                    viewList.add(bottomGuideLine)

                    val v =
                        LayoutInflater.from(context)
                            .inflate(R.layout.vh_base_dashboard_screen, null, false)
                    // MATCH_CONSTRAINT makes the view's size come only from the four guidelines.
                    val params = LayoutParams(
                        LayoutParams.MATCH_CONSTRAINT,
                        LayoutParams.MATCH_CONSTRAINT
                    ).apply {
                        startToEnd = leftGuidLine.id
                        endToStart = rightGuideLine.id
                        topToBottom = topGuideLine.id
                        bottomToTop = bottomGuideLine.id
                    }
                    v.setPadding(0, 0, 0, 0)
                    v.layoutParams = params
                    // Elevation is given in pixels, so 4 is converted first.
                    v.elevation = 4.toPx()
                    when (screen.properties?.displayType) {
                        DashboardScreen.Properties.DisplayType.CHART,
                        DashboardScreen.Properties.DisplayType.WEB -> {
                            withContext(Dispatchers.Main) {
                                screen.applyUI(v)
                            }
                        }
                        else -> {
                            screen.applyUI(v)
                        }
                    }
                    viewList.add(v)
                }
            }
            // Views are added only after every screen has been built. Clearing first means that
            // when builds overlap, the last one to run is the only one shown.
            launch(Dispatchers.Main) {
                root.removeAllViews()
                viewList.forEach { v ->
                    root.addView(v)
                }
                // The loading view stays visible until the first build has added its views.
                binding.fdsLayoutLoading.setVisible(false)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebuilds so the guideline layout is applied again for the new configuration.
        buildDashboard()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = FDashboardScreensWideBinding.inflate(inflater, container, false)
        binding.fdsLayoutLoading.visibility = View.VISIBLE
        root = binding.fdsLayoutConstraint
        // The listener is registered only when a dashboard with a metrics manager was set before
        // the view was created.
        dashboard?.site?.metricsManager?.addOnChangeListener(this)
        binding.fdsLayoutSwipeRefresh.setOnRefreshListener {
            dashboard?.site?.metricsManager?.refresh()
        }
        return binding.root
    }

    override fun onDestroy() {
        // Cancels pending builds so they do not touch views after the fragment is destroyed.
        cancel()
        super.onDestroy()
    }

    override fun onChanged(metricsManager: MetricsManager) {
        _binding?.fdsLayoutSwipeRefresh?.isRefreshing = false
    }
}
