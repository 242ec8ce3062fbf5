/*
 * Lists the metrics of a Source in a swipe-to-refresh list. The constructor builds the adapter and
 * registers the fragment as its click and refresh-finished listener, so setSource works before the
 * view exists. Clicks are forwarded to an outside listener that is held weakly. Pulling to refresh
 * hands the current source to the adapter again, and onMetricsRefreshFinished stops the spinner.
 * On resume the host gets a title and FAB visibility that depend on whether the source is an
 * AllMetrics.
 */
package com.telnoria.squeaks.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.message.metric.Metric;
import com.telnoria.squeaks.data.model.source.Source;
import com.telnoria.squeaks.data.model.source.concrete.AllMetrics;
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener;
import com.telnoria.squeaks.ui.listview.MetricsListAdapter;

import java.lang.ref.WeakReference;

public class MetricsFragment extends Fragment implements MetricsListAdapter.OnMetricClickedListener,
                                                         MetricsListAdapter.OnMetricsRefreshFinishedListener
{
    private Source                                  _source;
    private SwipeRefreshLayout                      _refreshLayout;
    private MetricsListAdapter                      _adapter;
    /**
     * Held weakly so the fragment does not keep its host alive; an unset or cleared reference
     * turns the matching callback into a no-op.
     */
    private WeakReference<MetricsListAdapter.OnMetricClickedListener> _onMetricClickedListener;
    private WeakReference<UpdateFragmentDependantUIElementsListener> _changeAddSqueakButtonVisibilityListener;

    //-----------------------------------------------------------------------
    //
    //  setOnMetricClickedListener
    //
    //-----------------------------------------------------------------------
    public void setOnMetricClickedListener(final MetricsListAdapter.OnMetricClickedListener l)
    {
        _onMetricClickedListener = new WeakReference<>(l);
    }

    //-----------------------------------------------------------------------
    //
    //  setChangeAddSqueakButtonVisibilityListener
    //
    //-----------------------------------------------------------------------
    public void setChangeAddSqueakButtonVisibilityListener(UpdateFragmentDependantUIElementsListener listener)
    {
        _changeAddSqueakButtonVisibilityListener = new WeakReference<>(listener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Update the UI elements!
        if(_changeAddSqueakButtonVisibilityListener != null && _changeAddSqueakButtonVisibilityListener.get() != null)
        {
            // We're viewing all metrics only when the _source is an AllMetrics source.
            boolean showFAB = _source instanceof AllMetrics;
            // An AllMetrics source shows the FAB with the title METRICS. Any other source,
            // including null because instanceof is false for null, hides it and shows MY METRICS.
            String screenTitle = showFAB ? "METRICS":"MY METRICS";
            _changeAddSqueakButtonVisibilityListener.get().updateUIElements(false, screenTitle, showFAB,false,false);
        }
    }

    /**
     * Connects the adapter to this fragment once, so callbacks go from the adapter to the fragment
     * to the outside listener, however late the view is created.
     */
    public MetricsFragment()
    {
        _adapter = new MetricsListAdapter();
        _adapter.setOnMetricClickedListener(this);
        _adapter.setOnMetricsRefreshFinishedListener(this);
    }

    //-----------------------------------------------------------------------
    //
    //  setSource()
    //
    //-----------------------------------------------------------------------
    public void setSource(Source source)
    {
        // Keeps the source for later pulls and passes it to the adapter. The pull-to-refresh
        // handler calls this again with the same source to reload it.
        _source = source;
        _adapter.setSource(_source);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.f_metric_list, container, false);

        RecyclerView recyclerView = v.findViewById(R.id.fml_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(_adapter);

        _refreshLayout = v.findViewById(R.id.fml_layout_swipe_refresh);
        // A refresh sends the current source to the adapter again; onMetricsRefreshFinished turns
        // the spinner off.
        _refreshLayout.setOnRefreshListener(() -> setSource(_source));

        return (v);
    }

    @Override
    public void onMetricClicked(Metric m)
    {
        // Forwards the click only if a listener was set and is still alive; otherwise the click is
        // dropped.
        if (_onMetricClickedListener != null && _onMetricClickedListener.get() != null)
            _onMetricClickedListener.get().onMetricClicked(m);
    }

    @Override
    public void onMetricsRefreshFinished()
    {
        // Null until onCreateView has run.
        if (_refreshLayout != null)
        {
            if (_refreshLayout.isRefreshing())
                _refreshLayout.setRefreshing(false);
        }
    }
}
