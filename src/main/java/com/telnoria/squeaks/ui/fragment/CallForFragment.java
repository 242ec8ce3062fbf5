/*
 * Shows the call-for items in a swipe-to-refresh list backed by one CallForAdapter, which is
 * created along with the fragment. The adapter reloads on every resume and on each pull. It calls
 * back onRefreshFinished so the spinner can be turned off. Only admins of the active site see a
 * floating button that opens the message editor for a new item. On resume the host gets the screen
 * title through a weakly held listener.
 */
package com.telnoria.squeaks.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.ui.activity.MessageNewEditActivity;
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener;
import com.telnoria.squeaks.ui.listview.CallForAdapter;

import java.lang.ref.WeakReference;

public class CallForFragment extends Fragment implements CallForAdapter.OnRefreshFinishedListener
{
    private SwipeRefreshLayout              _refreshLayout;
    /**
     * Created with the fragment rather than with its view, so a site set before onCreateView is
     * kept and the same adapter serves every rebuilt view.
     */
    private CallForAdapter                  _callForAdapter = new CallForAdapter();
    /**
     * Held weakly so the fragment does not keep its host alive; each use checks both the reference
     * and its target.
     */
    private WeakReference<UpdateFragmentDependantUIElementsListener> _changeAddSqueakButtonVisibilityListener;

    //-----------------------------------------------------------------------
    //
    //  setSite()
    //
    //-----------------------------------------------------------------------
    public void setSite(Site s)
    {
        if(_callForAdapter != null)
            _callForAdapter.setSite(s);
    }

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
            _changeAddSqueakButtonVisibilityListener.get().updateUIElements(false, "CALL FOR", false, false,false);

        // Reloads the list every time the fragment comes back to the foreground, not only the
        // first time it is shown.
        _callForAdapter.refresh();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.f_call_for, container, false);

        // Have the adapter notify us when the refresh on the CallFors are done so
        // we can stop the refresh indicator.
        _callForAdapter.setContext(getContext());
        _callForAdapter.setOnRefreshFinishedListener(this);
        
        RecyclerView recyclerView = v.findViewById(R.id.fcf_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(_callForAdapter);

        _refreshLayout = v.findViewById(R.id.fcf_layout_swipe_refresh);
        // A pull starts the same refresh; the spinner stays on until the adapter reports back
        // through onRefreshFinished.
        _refreshLayout.setOnRefreshListener(() -> _callForAdapter.refresh());

        FloatingActionButton addNewCallForButton = v.findViewById(R.id.fm_button_add_call_for);
        // Requires an active site with a current user. Non-admins get INVISIBLE rather than GONE,
        // so the button keeps its layout space.
        if(!Sites.getActiveSite().getCurrentUser().isAdmin())
            addNewCallForButton.setVisibility(View.INVISIBLE);
        else
            addNewCallForButton.setVisibility(View.VISIBLE);

        addNewCallForButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent startNewCallFor = new Intent(getActivity(), MessageNewEditActivity.class);
                Bundle bundle = new Bundle();
                // The editor reads the message type and the site ID from these extras; this screen
                // always sends type 3 for the active site.
                bundle.putInt("type", 3);
                bundle.putString("siteID", Sites.getActiveSite().getID());
                startNewCallFor.putExtras(bundle);
                startActivity(startNewCallFor);
            }
        });

        return v;
    }
    
    @Override
    public void onRefreshFinished()
    {
        // The layout is null until onCreateView has run, and the spinner is switched off only if
        // it is showing.
        if(_refreshLayout != null)
        {
            if (_refreshLayout.isRefreshing())
                _refreshLayout.setRefreshing(false);
        }
    }
}
