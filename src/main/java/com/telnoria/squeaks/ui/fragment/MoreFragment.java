/*
 * Shows a vertical list from a MoreAdapter, which is created with the fragment so setMoreListener
 * works before the view exists. Every resume runs init on the adapter again. It also tells the
 * host, through a weakly held listener, to show the title MORE with no add button.
 */
package com.telnoria.squeaks.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener;
import com.telnoria.squeaks.ui.listview.MoreAdapter;

import java.lang.ref.WeakReference;

public class MoreFragment extends Fragment
{
    /**
     * Created with the fragment, so onCreateView attaches this same instance each time the view is
     * rebuilt.
     */
    private MoreAdapter _moreAdapter = new MoreAdapter();
    private WeakReference<UpdateFragmentDependantUIElementsListener> _changeAddSqueakButtonVisibilityListener;
    
    public void setMoreListener(MoreAdapter.MoreListener l)
    {
        if(_moreAdapter != null)
            _moreAdapter.setMoreListener(l);
    }

    //-----------------------------------------------------------------------
    //
    //  setChangeAddSqueakButtonVisibilityListener()
    //
    //-----------------------------------------------------------------------
    public void setChangeAddSqueakButtonVisibilityListener(UpdateFragmentDependantUIElementsListener listener)
    {
        _changeAddSqueakButtonVisibilityListener = new WeakReference<>(listener);
    }

    /**
     * Runs each time the fragment returns to the foreground, so the adapter's init repeats every
     * time, not just on first display.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Init the more adapter
        _moreAdapter.init();

        // Update the UI elements!
        if(_changeAddSqueakButtonVisibilityListener != null && _changeAddSqueakButtonVisibilityListener.get() != null)
            _changeAddSqueakButtonVisibilityListener.get().updateUIElements(false, "MORE", false, false,false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.f_more, container, false);

        // The list layout is plain vertical and not reversed, so items appear in adapter order
        // from top to bottom.
        RecyclerView recyclerView = v.findViewById(R.id.f_more_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(_moreAdapter);

        return v;
    }
}
