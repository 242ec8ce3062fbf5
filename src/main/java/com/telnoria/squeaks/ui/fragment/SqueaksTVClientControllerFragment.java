package com.telnoria.squeaks.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.multiview.Client;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.databinding.FMvClientControlBinding;
import com.telnoria.squeaks.ui.activity.UpdateFragmentDependantUIElementsListener;
import com.telnoria.squeaks.ui.listview.SqueaksTVChannelAdapter;

import java.lang.ref.WeakReference;

/**
 * Controls one SQUEAKS TV client: previous, play/pause and next, and the list of channels to pick
 * from (SqueaksTVChannelAdapter), with pull-to-refresh.
 */
public class SqueaksTVClientControllerFragment extends Fragment implements SqueaksTVChannelAdapter.OnRefreshFinishedListener
{
    private FMvClientControlBinding         _binding;
    /**
     * Created with the fragment, so setSiteAndClient works before onCreateView.
     */
    private SqueaksTVChannelAdapter         _adapter = new SqueaksTVChannelAdapter();
    private Client                          _client;
    private WeakReference<UpdateFragmentDependantUIElementsListener> _changeAddSqueakButtonVisibilityListener;

    /**
     * Client keeps only a weak reference to this callback, so the fragment holds it. The client
     * has been refreshed when it runs: the play/pause state and the current channel may have
     * changed.
     */
    private Client.OnRefreshCallback _onActionCallback = new Client.OnRefreshCallback()
    {
        @Override
        public void onSuccess(Client client)
        {
            updatePlayPauseIcon();
            _adapter.notifyDataSetChanged();
        }

        @Override
        public void onFail()
        {
            updatePlayPauseIcon();
        }
    };

    public SqueaksTVClientControllerFragment()
    {
        _adapter.setOnRefreshFinishedListener(this);
    }

    public void setChangeAddSqueakButtonVisibilityListener(UpdateFragmentDependantUIElementsListener listener)
    {
        _changeAddSqueakButtonVisibilityListener = new WeakReference<>(listener);
    }

    public void setSiteAndClient(Site site, Client client)
    {
        _client = client;
        _adapter.setSiteAndClient(site, client);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if(_changeAddSqueakButtonVisibilityListener != null && _changeAddSqueakButtonVisibilityListener.get() != null)
            _changeAddSqueakButtonVisibilityListener.get().updateUIElements(false, "CLIENT CHANNELS", true, false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _binding = FMvClientControlBinding.inflate(inflater, container, false);

        _binding.fmvccRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        _binding.fmvccRecycler.setAdapter(_adapter);

        _binding.fmvccLayoutSwipeRefresh.setOnRefreshListener(() -> _adapter.refresh());

        if (_client != null)
            _binding.fmvccTextTitle.setText(_client.getName());

        _binding.fmvccButtonPrevious.setOnClickListener(view ->
        {
            if (_client != null)
                _client.previous(_onActionCallback);
        });

        _binding.fmvccButtonNext.setOnClickListener(view ->
        {
            if (_client != null)
                _client.next(_onActionCallback);
        });

        // A paused client is played, otherwise it is paused.
        _binding.fmvccButtonPlayPause.setOnClickListener(view ->
        {
            if (_client == null)
                return;

            if (isPaused())
                _client.play(_onActionCallback);
            else
                _client.pause(_onActionCallback);
        });

        updatePlayPauseIcon();

        return _binding.getRoot();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        _binding = null;
    }

    /**
     * The adapter refreshes the client before loading its channels, so the paused state is fresh
     * here too.
     */
    @Override
    public void onRefreshFinished()
    {
        if (_binding == null)
            return;

        if (_binding.fmvccLayoutSwipeRefresh.isRefreshing())
            _binding.fmvccLayoutSwipeRefresh.setRefreshing(false);

        updatePlayPauseIcon();
    }

    private boolean isPaused()
    {
        return _client != null && _client.getInfo() != null && _client.getInfo().isPaused();
    }

    /**
     * Shows play while the client is paused, pause while it plays.
     */
    private void updatePlayPauseIcon()
    {
        if (_binding == null)
            return;

        _binding.fmvccButtonPlayPauseIcon.setImageResource(isPaused() ? R.drawable.mdi_play_circle_outline : R.drawable.mdi_pause_circle_outline);
    }
}
