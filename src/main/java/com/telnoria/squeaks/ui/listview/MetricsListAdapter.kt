/*
 * Feeds a RecyclerView with metrics from the metrics manager of the current source's site, using
 * the "my" list when the source is a MyMetrics and the full list otherwise. setSource stores the
 * source and reads the entries on a background dispatcher. Then, on the main thread, it registers
 * the adapter as a change listener, asks for a refresh and swaps in the entries. onChanged ends
 * the refreshing state, notifies the refresh listener and reloads without refreshing again. An
 * empty list shows as one placeholder row, and metric rows alternate between two layouts.
 */
package com.telnoria.squeaks.ui.listview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.telnoria.squeaks.R
import com.telnoria.squeaks.SqueaksApplication
import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.data.model.message.metric.MetricsManager
import com.telnoria.squeaks.data.model.source.Source
import com.telnoria.squeaks.data.model.source.concrete.MyMetrics

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Adapts a Source to be viewed within a RecyclerView */
class MetricsListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), MetricsManager.OnChangeListener {
    public interface OnMetricsRefreshFinishedListener {
        fun onMetricsRefreshFinished()
    }

    public interface OnMetricClickedListener {
        fun onMetricClicked(m: Metric)
    }

    private inner class MetricListItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Clicks on a holder no longer bound to an adapter position are ignored; otherwise the
            // bound metric, if any, goes to the click listener while it is still reachable.
            itemView.setOnClickListener(View.OnClickListener { view: View ->
                if(adapterPosition==RecyclerView.NO_POSITION) {
                    return@OnClickListener
                }

                val m = metric
                m?.let { _onMetricClickedListener?.get()?.onMetricClicked(it) }
            })
        }

        /**
         * Assigning a metric fills the name, current value, percent change and target texts,
         * blanking any the metric lacks; assigning null leaves the previous metric and views
         * unchanged.
         */
        var metric: Metric? = null
            set(value) {
                if (value == null) {
                    return
                }
                field = value
                val r = SqueaksApplication.getApplicationInstance().resources

                itemView.findViewById<TextView>(R.id.vhmli_text_name)?.text = value?.name ?: ""

                val metricValue = value?.current
                itemView.findViewById<TextView>(R.id.vhmli_text_current)?.text =
                    metricValue?.displayValue ?: ""
                itemView.findViewById<TextView>(R.id.vhmli_text_change)?.text =
                    metricValue?.displayPercentChange ?: ""
                itemView.findViewById<TextView>(R.id.vhmli_text_target)?.text =
                    metricValue?.displayTarget ?: ""

                // Red, amber and green show a matching color-scale icon; blue, none or a missing
                // value hide it with INVISIBLE, which keeps its space in the layout.
                val imageview = itemView.findViewById<ImageView>(R.id.vhmli_image_color_icon)
                imageview?.let {
                    when (metricValue?.color) {
                        Metric.MetricColor.RED -> {
                            imageview.visibility = View.VISIBLE
                            imageview.setImageDrawable(
                                ResourcesCompat.getDrawable(r, R.drawable.ic_colorscale_red, null)
                            )
                        }
                        Metric.MetricColor.AMBER -> {
                            imageview.visibility = View.VISIBLE
                            imageview.setImageDrawable(
                                ResourcesCompat.getDrawable(r, R.drawable.ic_colorscale_amber, null)
                            )
                        }
                        Metric.MetricColor.GREEN -> {
                            imageview.visibility = View.VISIBLE
                            imageview.setImageDrawable(
                                ResourcesCompat.getDrawable(r, R.drawable.ic_colorscale_green, null)
                            )
                        }
                        Metric.MetricColor.BLUE, Metric.MetricColor.NONE, null -> {
                            imageview.visibility = View.INVISIBLE
                        }
                    }
                }
            }
    }

    private inner class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var message: String = ""
            set(value) {
                field = value
                itemView.findViewById<TextView>(R.id.vhes_text)?.text = field
            }
    }

    /**
     * Starts true so the placeholder reads as loading until the first change callback arrives.
     */
    private var _isRefreshing: Boolean = true
    private var _entries: List<Metric> = listOf()
    private var _source : Source? = null
    /**
     * Listeners are held weakly, so the adapter does not keep them alive; once collected, they
     * simply stop receiving calls.
     */
    private var _onMetricClickedListener: WeakReference<OnMetricClickedListener>? = null
    private var _onMetricsRefreshFinishedListener: WeakReference<OnMetricsRefreshFinishedListener>? = null

    companion object {
        private const val TYPE_EMPTY = -99
        /**
         * These two values are 0 and 1 so that getItemViewType can return position % 2 directly.
         */
        private const val TYPE_METRIC_WHITE = 0
        private const val TYPE_METRIC_GREY = 1
    }

    fun setOnMetricClickedListener(listener: OnMetricClickedListener) {
        _onMetricClickedListener = WeakReference<OnMetricClickedListener>(listener)
    }

    fun setOnMetricsRefreshFinishedListener(listener: OnMetricsRefreshFinishedListener){
        _onMetricsRefreshFinishedListener = WeakReference<OnMetricsRefreshFinishedListener>(listener)
    }

    /**
     * Passes false so the reload neither starts another refresh nor registers the listener again.
     */
    override fun onChanged(metricsManager: MetricsManager) {
        _isRefreshing = false
        _onMetricsRefreshFinishedListener?.get()?.onMetricsRefreshFinished()
        loadMetrics(false)
    }

    fun setSource(source: Source) {
        _source = source
        loadMetrics(true)
    }

    /** Loads the Metrics from the MetricsManager. If doRefresh is true, kicks off a refresh as well. */
    private fun loadMetrics(doRefresh: Boolean) {
        // The lists are read on Dispatchers.Default, while adapter fields and notifyDataSetChanged
        // are touched only in the nested Main launch, as RecyclerView expects.
        GlobalScope.launch(Dispatchers.Default){
            val entries = if(_source is MyMetrics) {
                _source?.site?.metricsManager?.myMetrics ?: listOf()
            } else {
                _source?.site?.metricsManager?.allMetrics ?: listOf()
            }

            launch(Dispatchers.Main) {
                if (doRefresh) {
                    _source?.site?.metricsManager?.addOnChangeListener(this@MetricsListAdapter)
                    _source?.site?.metricsManager?.refresh()
                    // The flag is set after refresh() is requested, in the same main-thread block
                    // that publishes the entries.
                    _isRefreshing = true
                }
                // The whole list is replaced and every row is rebound.
                _entries = entries
                notifyDataSetChanged()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_METRIC_WHITE -> {
                return MetricListItemHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.vh_metric_list_item, parent, false)
                )
            }
            TYPE_METRIC_GREY -> {
                return MetricListItemHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.vh_metric_list_item_alt, parent, false)
                )
            }
            TYPE_EMPTY -> {
                return EmptyHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.vh_empty_simple, parent, false)
                )
            }
            else -> {
                return MetricListItemHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.vh_metric_list_item, parent, false)
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MetricsListAdapter.EmptyHolder) {
            // With no entries, only the placeholder at position 0 is bound, and its text depends
            // on whether a refresh is in flight.
            if (_isRefreshing) {
                holder.message = "Loading Metrics..."
            }
            else {
                holder.message = "You have no Metrics."
            }
        } else if (holder is MetricsListAdapter.MetricListItemHolder) {
            // The holder type comes from getItemViewType, so this branch runs only when _entries
            // is non-empty and position is within its size.
            holder.metric = _entries[position]
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (_entries.isEmpty()) {
            return TYPE_EMPTY
        } else {
            // For example, position 4 gives 0 (white layout) and position 5 gives 1 (grey layout).
            return position%2 // Alternate between 0 and 1
        }
    }

    override fun getItemCount(): Int {
        return if (_entries.isEmpty()) { // Should be a singular 'Empty' view
            1
        } else {
            _entries.size
        }
    }
}
