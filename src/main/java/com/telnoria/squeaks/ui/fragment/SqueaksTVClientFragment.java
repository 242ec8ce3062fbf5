/*
 * Shows a site's SQUEAKS TV clients in a list whose adapter exists from construction, so the
 * caller can hand over the site and the selection listener before any view is built. onCreateView
 * attaches that adapter to the shared layout and wires pull-to-refresh to adapter.refresh. The
 * fragment registers itself as the adapter's refresh-finished listener, and onRefreshFinished
 * stops the spinner. onResume asks the activity's listener, held weakly, to title the screen.
 */
package com.telnoria.squeaks.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.databinding.FCallForBinding;
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener;
import com.telnoria.squeaks.ui.listview.SqueaksTVClientAdapter;

import java.lang.ref.WeakReference;

/**
 * Lists the SQUEAKS TV clients of a site (SqueaksTVClientAdapter) with pull-to-refresh. Reuses
 * f_call_for with its add button hidden.
 */
public class SqueaksTVClientFragment extends Fragment implements SqueaksTVClientAdapter.OnRefreshFinishedListener
{
    /**
     * Set only in onCreateView, so it stays null until a view exists; onRefreshFinished checks for
     * that.
     */
    private SwipeRefreshLayout              _refreshLayout;
    /**
     * Created with the fragment, so setSite and setOnClientSelectedListener work before
     * onCreateView.
     */
    private SqueaksTVClientAdapter          _adapter = new SqueaksTVClientAdapter();
    /**
     * Weak, so this fragment does not keep the listener alive; onResume skips the update when it
     * was never set or has been cleared.
     */
    private WeakReference<UpdateFragmentDependantUIElementsListener> _changeAddSqueakButtonVisibilityListener;

    public SqueaksTVClientFragment()
    {
        // Registered at construction, so a refresh that finishes before or after the view exists
        // still reaches onRefreshFinished.
        _adapter.setOnRefreshFinishedListener(this);
    }

    public void setOnClientSelectedListener(SqueaksTVClientAdapter.OnClientSelectedListener listener)
    {
        _adapter.setOnClientSelectedListener(listener);
    }

    public void setChangeAddSqueakButtonVisibilityListener(UpdateFragmentDependantUIElementsListener listener)
    {
        _changeAddSqueakButtonVisibilityListener = new WeakReference<>(listener);
    }

    public void setSite(Site site)
    {
        _adapter.setSite(site);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // The third argument, which SourcesFragment fills with its back-button flag, is true here,
        // so this screen shows a back button.
        if(_changeAddSqueakButtonVisibilityListener != null && _changeAddSqueakButtonVisibilityListener.get() != null)
            _changeAddSqueakButtonVisibilityListener.get().updateUIElements(false, "SQUEAKS TV", true, false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FCallForBinding binding = FCallForBinding.inflate(inflater, container, false);

        binding.fcfRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.fcfRecycler.setAdapter(_adapter);

        // INVISIBLE rather than GONE keeps the button's space in the shared layout.
        binding.fmButtonAddCallFor.setVisibility(View.INVISIBLE);

        _refreshLayout = binding.fcfLayoutSwipeRefresh;
        // The layout shows its spinner on a pull; onRefreshFinished turns it off when the adapter
        // reports back.
        _refreshLayout.setOnRefreshListener(() -> _adapter.refresh());

        return binding.getRoot();
    }

    @Override
    public void onRefreshFinished()
    {
        if(_refreshLayout != null)
        {
            // The check leaves the layout alone when the refresh did not come from a pull.
            if (_refreshLayout.isRefreshing())
                _refreshLayout.setRefreshing(false);
        }
    }
}
