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
import com.telnoria.squeaks.ui.listview.TypedSourcesViewAdapter;

import java.lang.ref.WeakReference;

/**
 * Lists the teams, people or data sources of a site (TypedSourcesViewAdapter) with
 * pull-to-refresh. Reuses f_call_for with its add button hidden.
 */
public class SourcesFragment extends Fragment implements TypedSourcesViewAdapter.OnSourcesRefreshFinishedListener
{
    private SwipeRefreshLayout              _refreshLayout;
    /**
     * Created with the fragment, so setSiteAndType and setSourceClickedListener work before
     * onCreateView.
     */
    private TypedSourcesViewAdapter         _adapter = new TypedSourcesViewAdapter();
    private TypedSourcesViewAdapter.Type    _type;
    private WeakReference<UpdateFragmentDependantUIElementsListener> _changeAddSqueakButtonVisibilityListener;

    public SourcesFragment()
    {
        _adapter.setOnSourcesRefreshFinishedListener(this);
    }

    public void setChangeAddSqueakButtonVisibilityListener(UpdateFragmentDependantUIElementsListener listener)
    {
        _changeAddSqueakButtonVisibilityListener = new WeakReference<>(listener);
    }

    public void setSourceClickedListener(TypedSourcesViewAdapter.OnSourceClickedListener listener)
    {
        _adapter.setOnSourceClickedListener(listener);
    }

    public void setSiteAndType(Site site, TypedSourcesViewAdapter.Type type)
    {
        _type = type;
        _adapter.setSiteAndType(site, type);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Titled TEAMS, PEOPLE or DATA SOURCES. The back button shows only when this screen was
        // pushed (from More), not when it is a tab's root.
        if(_changeAddSqueakButtonVisibilityListener != null && _changeAddSqueakButtonVisibilityListener.get() != null)
        {
            String title = _type != null ? _type.getShort().toUpperCase() : "";
            boolean showBack = getParentFragmentManager().getBackStackEntryCount() > 0;
            _changeAddSqueakButtonVisibilityListener.get().updateUIElements(false, title, showBack, false, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        FCallForBinding binding = FCallForBinding.inflate(inflater, container, false);

        binding.fcfRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        binding.fcfRecycler.setAdapter(_adapter);

        binding.fmButtonAddCallFor.setVisibility(View.INVISIBLE);

        _refreshLayout = binding.fcfLayoutSwipeRefresh;
        // The source manager refreshes from the server; the adapter then reloads from the database
        // and calls onSourcesRefreshFinished.
        _refreshLayout.setOnRefreshListener(() -> _adapter.refresh());

        return binding.getRoot();
    }

    @Override
    public void onSourcesRefreshFinished()
    {
        if(_refreshLayout != null)
        {
            if (_refreshLayout.isRefreshing())
                _refreshLayout.setRefreshing(false);
        }
    }
}
