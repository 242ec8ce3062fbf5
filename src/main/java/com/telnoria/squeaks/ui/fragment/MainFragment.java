package com.telnoria.squeaks.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.message.squeak.Squeaks;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.data.model.source.Source;
import com.telnoria.squeaks.data.model.source.concrete.Everything;
import com.telnoria.squeaks.data.model.source.concrete.MyMetrics;
import com.telnoria.squeaks.data.model.source.concrete.MySqueaks;
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener;
import com.telnoria.squeaks.ui.listview.PreCacheLayoutManager;
import com.telnoria.squeaks.ui.listview.SqueaksViewAdapterOld;

import java.lang.ref.WeakReference;

/**
 * Shows the squeaks of the current source.
 *
 */
public class MainFragment extends Fragment
{
    private SwipeRefreshLayout          _swipeRefreshLayout;
    private FrameLayout                 _mainLayout;
    public Source                       _source;
    private SqueaksViewAdapterOld _squeaksAdapter;
    /**
     * Passed as the last flag to updateUIElements on resume.
     */
    public Boolean                      _isProfileDetailView = false;
    private RecyclerView                _recyclerView;
    private PreCacheLayoutManager       _pclm;
    private WeakReference<UpdateFragmentDependantUIElementsListener> _changeAddSqueakButtonVisibilityListener;

    public MainFragment()
    {
        // The adapter outlives the views, so it is built once here and re-attached in each
        // onCreateView.
        _squeaksAdapter = new SqueaksViewAdapterOld(null, this);
    }

    public void setChangeAddSqueakButtonVisibilityListener(UpdateFragmentDependantUIElementsListener listener)
    {
        _changeAddSqueakButtonVisibilityListener = new WeakReference<>(listener);
    }

    /**
     * Set the source we should be displaying squeaks from
     *
     * @param source Source we should display squeaks from
     */
    public void setSource(Source source)
    {
        // The refresh listener is attached only once the view exists. A call before onCreateView
        // just stores the source, and onResume calls this again to attach it.
        _squeaksAdapter.setFragment(this);

        // Detach from the previous source so its refreshes no longer stop this spinner.
        if(_source != null && _source != source)
            _source.getSqueaksManager().removeOnRefreshListener(_refreshListener);

        _source = source;

        if (_mainLayout != null && _squeaksAdapter != null)
        {
            if(source != null)
                source.getSqueaksManager().addOnRefreshListener(_refreshListener);

            _squeaksAdapter.setSource(_source);
            // _pclm is set in onCreateView together with _mainLayout, so it is non-null here. The
            // new source's list starts at its first item.
            _pclm.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Scroll to the top
        if(_recyclerView !=  null)
            _recyclerView.setScrollY(0);

        // Nothing to show without an active site
        Site s = Sites.getActiveSite();
        // Without an active site no source can be chosen, and the title and FAB update is skipped
        // as well.
        if (s == null)
            return;

        // If the source is null, start up with one of the defaults
        if(_source == null)
        {
            // Get the active source/feed we're currently viewing
            _source = s.getSourceManager().getActiveSource();

            // If that came back null then we need to load My Squeaks, since that's a
            // super default case.  Once we have the source, fall through to the logic below
            if(_source == null)
                _source = s.getSourceManager().MY_SQUEAKS;

            setSource(_source);
        }

        // If the source's site is NOT the active site
        if(!_source.getSite().getID().equals(s.getID()))
        {
            // Switch over to the active source, or MY SQUEAKS if no active source is found.
            Source next = s.getSourceManager().getActiveSource();

            if(next == null)
                next = s.getSourceManager().MY_SQUEAKS;

            setSource(next);
        }

        // Assign the forever sticking squeaks adapter the current source
        // NOTE: We're doing this twice?  Ugh..
        setSource(_source);
        // Reloads on every resume; _refreshListener stops the swipe spinner when it ends.
        _source.getSqueaksManager().startRefresh();

        // Update the UI elements!
        if(_changeAddSqueakButtonVisibilityListener != null && _changeAddSqueakButtonVisibilityListener.get() != null)
        {
            // We never want to show the FAB if we're viewing an owned source tab
            boolean showFAB = !(_source instanceof MySqueaks) &&
                              !(_source instanceof MyMetrics) &&
                              !(_source instanceof Everything);

            // Set the screen title
            String screenTitle = _source.getName();
            // Matched on the source name, ignoring case. "called for" turns the FAB on; names not
            // listed keep their own title.
            switch (screenTitle.toLowerCase())
            {
                case "my squeaks":
                {
                    screenTitle = "HOME";
                    break;
                }

                case "everything":
                {
                    screenTitle = "EXPLORE";
                    break;
                }

                case "called for":
                {
                    showFAB = true;
                    break;
                }

                default:
                    break;
            }

            _changeAddSqueakButtonVisibilityListener.get().updateUIElements(true, screenTitle, showFAB,false,_isProfileDetailView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With no container no view is built. _mainLayout then stays null, and setSource will not
        // attach the listener.
        if (container == null)
            return (null);

        // Inflate the main layout
        _mainLayout = (FrameLayout)inflater.inflate(R.layout.f_main, container, false);

        // Grab our recycler view and set the adapter to get the squeaks
        _recyclerView = _mainLayout.findViewById(R.id.fm_recycler_squeaks);
        SimpleItemAnimator animator = (SimpleItemAnimator) _recyclerView.getItemAnimator();
        if(animator != null)
        {
            // Without change animations, rows updated in place are redrawn directly instead of
            // cross-fading.
            animator.setSupportsChangeAnimations(false);
        }

        // Set our precache layout manager
        _pclm = new PreCacheLayoutManager(container.getContext());
        _recyclerView.setLayoutManager(_pclm);
        _recyclerView.setNestedScrollingEnabled(false);

        // Assign the forever sticking squeaks adapter
        _squeaksAdapter.setFragment(this);
        _recyclerView.setAdapter(_squeaksAdapter);

        // Assign our swipe refresh
        _swipeRefreshLayout = _mainLayout.findViewById(R.id.fm_layout_swipe_refresh);
        if (_swipeRefreshLayout != null)
        {
            _swipeRefreshLayout.setOnRefreshListener(() ->
            {
                // A pull can happen before any source has been set.
                if (_source == null)
                    return;

                _source.getSqueaksManager().startRefresh();
            });
        }

        // Build and return the view
        return (_mainLayout);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 0 with the first permission granted downloads the reference the
        // adapter stored. The reference is then cleared so it cannot download twice.
        if(requestCode == 0 && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
        {
            Toast.makeText(getContext(), "Permission Granted", Toast.LENGTH_SHORT).show();

            // Get a reference to the stored pending reference and download the file
            _squeaksAdapter.getPendingReference().download();
            _squeaksAdapter.clearPendingReference();
        }
        else
        {
            Toast.makeText(getContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fires when the current source's squeaks finish refreshing, ending the swipe spinner.
     */
    private Squeaks.OnRefreshListener _refreshListener = new Squeaks.OnRefreshListener()
    {
        @Override
        public void onSqueaksRefresh(Squeaks s)
        {
            if (_swipeRefreshLayout != null)
                _swipeRefreshLayout.setRefreshing(false);
        }
    };
}
