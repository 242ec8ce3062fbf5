package com.telnoria.squeaks.ui.listview

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.dashboard.Dashboard
import com.telnoria.squeaks.data.model.dashboard.DashboardScreen
import com.telnoria.squeaks.data.model.message.metric.MetricsManager
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DashboardScreensAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {

    interface LoadingListener {
        fun onLoadingFinished()
    }

    companion object {
        private const val TAG = "DBSAdapter"

        private const val TYPE_SCREEN = 0
        private const val TYPE_EMPTY = -1

        /**
         * The alpha byte is 0xFF, so the literal is too large for Int; toInt keeps the same ARGB
         * bits as a negative Int.
         */
        private const val COLOR_RED = 0xFFA71A1C.toInt()
        private const val COLOR_AMBER = 0xFFE1B732.toInt()
        private const val COLOR_GREEN = 0xFF81BE41.toInt()
        private const val COLOR_DEFAULT = 0xFF6283A4.toInt()

        /**
         * True only if every value is non-null and not NaN; no arguments gives true.
         */
        private fun areValid(vararg values: Double?) =
            values.all { isValid(it) }

        private fun isValid(value: Double?) =
            value != null && !value.isNaN()
    }

    private inner class EmptyHolder(val root: View) : RecyclerView.ViewHolder(root) {
        var text: String = ""
            set(value) {
                field = value
                // If the layout has no vhes_text view, the text is stored but not shown.
                root.findViewById<TextView>(R.id.vhes_text)?.let { it.text = field }
            }
    }

    var loadingListener: LoadingListener? = null
    private var metricsLoaded = false
    private var recyclerView: RecyclerView? = null

    private val livingAttributeRunners = mutableMapOf<UUID, Runnable>()
    val handler = Handler(Looper.getMainLooper())

    private val onMetricsChangeListener = object : MetricsManager.OnChangeListener {
        override fun onChanged(metricsManager: MetricsManager) {
            notifyDataSetChanged()
        }
    }

    var job: CompletableJob = Job()

    private val errorHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, "Loading dashboard data failed", throwable)
    }

    /**
     * Runs on the main thread, so notifyDataSetChanged and the listener callback run on the UI
     * thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    // Subscribes to metric changes of the new dashboard, then loads its server data
    // before refreshing the list and notifying the loading listener.
    var parent: Dashboard? = null
        set(value) {
            field = value
            value?.site?.metricsManager?.addOnChangeListener(onMetricsChangeListener)
            // Reads the new value, since field was already assigned above.
            parent?.site?.metricsManager?.refresh()
            metricsLoaded = false
            // A cancelled job would make every later launch in this scope finish without running,
            // so it is replaced first.
            if (job.isCancelled) {
                job = Job()
            }
            // If getServerData throws, errorHandler only logs it; metricsLoaded stays false and
            // the loading listener is not called.
            launch(errorHandler) {
                parent?.getServerData()
                metricsLoaded = true
                notifyDataSetChanged()
                loadingListener?.onLoadingFinished()
            }
        }

    /**
     * Only removes pending callbacks from the main handler; the map entries are kept.
     */
    fun killAttributeRunners() = livingAttributeRunners.values.forEach { handler.removeCallbacks(it) }

    override fun getItemViewType(position: Int) =
        if (parent?.screens.isNullOrEmpty()) TYPE_EMPTY else TYPE_SCREEN

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when(viewType) {
        TYPE_EMPTY -> EmptyHolder(LayoutInflater.from(parent.context).inflate(R.layout.vh_empty_simple, parent, false))
        else -> ScreenHolder(LayoutInflater.from(parent.context).inflate(R.layout.vh_base_dashboard_screen, parent, false))
    }

    /**
     * With no dashboard or no screens, one row is still reported so the empty placeholder shows;
     * this must agree with getItemViewType, which returns TYPE_EMPTY in the same case.
     */
    override fun getItemCount() = parent?.screens?.takeIf { it.isNotEmpty() }?.size ?: 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is ScreenHolder -> holder.setScreen(parent?.screens?.get(position))
            is EmptyHolder -> holder.text = ""
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

}
