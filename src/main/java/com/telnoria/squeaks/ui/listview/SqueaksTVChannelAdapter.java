/*
 * Lists a site's SQUEAKS TV channels for one client and lets the user switch that client's channel
 * by tapping a row. setSiteAndClient, which refresh also reuses, builds two chained callbacks: the
 * client is refreshed first, and on success the site's channels are fetched and replace the item
 * list. The _loading and _failed flags, set along that chain, choose the text of the single empty
 * row shown while the list is empty. The row whose channel ID matches the client's current channel
 * uses a separate selected layout, and tapping any other row posts the new channel to the site and
 * updates the client once that succeeds. An optional listener, held by weak reference, is told
 * whenever a refresh ends, whether it succeeded or failed.
 */
package com.telnoria.squeaks.ui.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.multiview.Channel;
import com.telnoria.squeaks.data.model.multiview.Client;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.network.NetworkHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 *  This is the adapter for the channels in SQUEAKS TV.
 */

public class SqueaksTVChannelAdapter extends RecyclerView.Adapter
{
    /**
     * View types returned by getItemViewType; TYPE_EMPTY is used only while the item list is
     * empty.
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM_SELECTED = 2;
    /**
     * Only the channels onSuccess replaces the contents, so after a failed refresh the earlier
     * channels stay on screen.
     */
    private List<SqueaksTVChannelItem> _squeaksTVChannelItems = new ArrayList<>();
    private Client _selectedClient;
    private Client.OnRefreshCallback _onRefreshCallback;
    private Channel.GetChannelsCallback _getChannelsCallback;
    /**
     * Held weakly so the adapter does not keep the listener alive; get() can return null, and
     * every use checks for that.
     */
    private WeakReference<OnRefreshFinishedListener> _onRefreshFinishedListener;
    /**
     * These two flags pick the empty-row message, with _loading checked first.
     */
    private boolean _loading = false;
    private boolean _failed = false;

    public interface OnRefreshFinishedListener
    {
        void onRefreshFinished();
    }

    public SqueaksTVChannelAdapter() { }

    // Call this first to associate this adapter with a site and load the channels for SQUEAKS TV.
    public void setSiteAndClient(Site site, Client client)
    {
        // The site is only checked for null; the requests themselves use client.getSite().
        if (site == null)
            return;

        _selectedClient = client;

        // The adapter uses two callbacks: one to refresh the client and one to get channels.

        _onRefreshCallback = new Client.OnRefreshCallback()
        {
            @Override
            public void onSuccess(Client client)
            {
                // _loading stays true across the handoff to the channel fetch, so the empty row
                // keeps showing "Loading channels...".
                _loading = true;
                _failed = false;
                Channel.getChannelsFromSiteAsync(client.getSite(), _getChannelsCallback);

                // The view is redrawn only when the list is empty, since only the empty row
                // displays the loading state.
                if (_squeaksTVChannelItems.size() == 0)
                    notifyDataSetChanged();
            }

            @Override
            public void onFail()
            {
                _loading = false;
                _failed = true;

                if (_squeaksTVChannelItems.size() == 0)
                    notifyDataSetChanged();

                if (_onRefreshFinishedListener != null && _onRefreshFinishedListener.get() != null)
                    _onRefreshFinishedListener.get().onRefreshFinished();
            }
        };

        _getChannelsCallback = new Channel.GetChannelsCallback()
        {
            @Override
            public void onSuccess(List<Channel> channels)
            {
                _loading = false;
                // An empty channel list leaves the list empty, and because _failed was reset when
                // the client refresh succeeded, the empty row says the site has no channels.
                _squeaksTVChannelItems.clear();

                for (Channel channel : channels)
                    _squeaksTVChannelItems.add(new SqueaksTVChannelItem(channel));

                notifyDataSetChanged();

                if (_onRefreshFinishedListener != null && _onRefreshFinishedListener.get() != null)
                    _onRefreshFinishedListener.get().onRefreshFinished();
            }

            @Override
            public void onFail()
            {
                _loading = false;
                _failed = true;

                if (_squeaksTVChannelItems.size() == 0)
                    notifyDataSetChanged();

                if (_onRefreshFinishedListener != null && _onRefreshFinishedListener.get() != null)
                    _onRefreshFinishedListener.get().onRefreshFinished();
            }
        };

        // Both callbacks are assigned before this call because _onRefreshCallback reads
        // _getChannelsCallback when it runs; the flags are set first so the empty row shows
        // loading.
        _loading = true;
        _failed = false;
        _selectedClient.refresh(_onRefreshCallback);

        if (_squeaksTVChannelItems.size() == 0)
            notifyDataSetChanged();
    }

    public void setOnRefreshFinishedListener(OnRefreshFinishedListener listener)
    {
        _onRefreshFinishedListener = new WeakReference<>(listener);
    }

    /**
     * Re-runs the whole refresh-then-fetch chain for the stored client's site.
     */
    public void refresh()
    {
        if (_selectedClient == null)
        {
            // With no client there is nothing to load, but the listener is still told that the
            // refresh has ended, so a waiting caller is not left hanging.
            if (_onRefreshFinishedListener != null && _onRefreshFinishedListener.get() != null)
                _onRefreshFinishedListener.get().onRefreshFinished();

            return;
        }

        setSiteAndClient(_selectedClient.getSite(), _selectedClient);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v;

        // The selected row uses the white icon at full opacity; other rows use the black icon at
        // 0.54 alpha.
        if (viewType == TYPE_ITEM_SELECTED)
        {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.vh_generic_two_text_selected, viewGroup, false);

            SqueaksTVChannelHolder holder = new SqueaksTVChannelHolder(v);

            holder._icon.setImageDrawable(viewGroup.getContext().getResources().getDrawable(R.drawable.ic_play_circle_outline_white_48dp));
            holder._icon.setAlpha(1.0f);

            return holder;
        }
        else if (viewType == TYPE_ITEM)
        {
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.vh_generic_two_text, viewGroup, false);

            SqueaksTVChannelHolder holder = new SqueaksTVChannelHolder(v);

            holder._icon.setImageDrawable(viewGroup.getContext().getResources().getDrawable(R.drawable.ic_play_circle_outline_black_48dp));
            holder._icon.setAlpha(0.54f);

            return holder;
        }
        else
        {
            // Only TYPE_EMPTY reaches this branch.
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.vh_empty_simple, viewGroup, false);

            return new EmptyHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
    {
        if (holder instanceof EmptyHolder)
        {
            EmptyHolder emptyHolder = (EmptyHolder)holder;

            if (_loading)
                emptyHolder._textView.setText("Loading channels...");
            else if (_failed)
                emptyHolder._textView.setText("An error occurred while loading channels; please contact your system administrator for assistance.");
            else
                emptyHolder._textView.setText("This site has no SQUEAKS TV channels registered.");
        }
        else if (holder instanceof SqueaksTVChannelHolder)
        {
            SqueaksTVChannelHolder squeaksTVChannelHolder = (SqueaksTVChannelHolder)holder;
            SqueaksTVChannelItem squeaksTVChannelItem = _squeaksTVChannelItems.get(pos);

            squeaksTVChannelHolder._channelNameText.setText(squeaksTVChannelItem._channel.getName());

            // The description is hidden when it is blank or is the text "null" in any case, such
            // as "NULL".
            if (squeaksTVChannelItem._channel.getDescription().trim().equals("") ||
                 squeaksTVChannelItem._channel.getDescription().toLowerCase().equals("null"))
            {
                squeaksTVChannelHolder._channelDescriptionText.setVisibility(View.GONE);
            }
            else
            {
                squeaksTVChannelHolder._channelDescriptionText.setVisibility(View.VISIBLE);
                squeaksTVChannelHolder._channelDescriptionText.setText(squeaksTVChannelItem._channel.getDescription());
            }
        }
    }

    @Override
    public int getItemViewType(int pos)
    {
        if (_squeaksTVChannelItems.size() == 0)
            return TYPE_EMPTY;

        // A row counts as selected when its channel ID equals the client's current channel ID.
        if (_squeaksTVChannelItems.get(pos)._channel.getID().equals(_selectedClient.getChannelID()))
            return TYPE_ITEM_SELECTED;

        return TYPE_ITEM;
    }

    @Override
    public int getItemCount()
    {
        // An empty list still reports one row so the message row can be shown.
        return _squeaksTVChannelItems.size() == 0 ? 1 : _squeaksTVChannelItems.size();
    }

    // A holder used if there's no content to display
    private class EmptyHolder extends RecyclerView.ViewHolder
    {
        private TextView _textView;

        EmptyHolder(View v)
        {
            super(v);
            _textView = v.findViewById(R.id.vhes_text);
        }
    }

    // A holder that shows channel info and allows a channel to be selected.
    private class SqueaksTVChannelHolder extends RecyclerView.ViewHolder
    {
        private TextView _channelNameText;
        private TextView _channelDescriptionText;
        private ImageView _icon;

        SqueaksTVChannelHolder(View itemView)
        {
            super(itemView);

            // The position is read at click time because rows get rebound to other positions;
            // NO_POSITION occurs while a data change is still waiting for layout.
            itemView.findViewById(R.id.vhgtt_layout_main).setOnClickListener(view ->
            {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                    return;
                _squeaksTVChannelItems.get(pos).onClick();
            });

            _channelNameText = itemView.findViewById(R.id.vhgtt_text_one);
            _channelDescriptionText = itemView.findViewById(R.id.vhgtt_text_two);
            _icon = itemView.findViewById(R.id.vhgtt_image_icon);
        }
    }

    private class SqueaksTVChannelItem
    {
        private Channel _channel;
        private SetChannelCallback _callback;

        SqueaksTVChannelItem(Channel channel)
        {
            _channel = channel;
        }

        public void onClick()
        {
            // If this is already the selected channel, go no further.
            if (_selectedClient.getChannelID().equals(_channel.getID()))
                return;

            // Submit the new channel to the site.
            _callback = new SetChannelCallback();
            // Posts an empty JSON object to /multiview/clients/{client ID}/setchannel/{channel
            // ID}; the client's own channel is changed only when the callback reports success.
            NetworkHelper.postJsonToSite(_selectedClient.getSite(),
                    "/multiview/clients/" + _selectedClient.getID() + "/setchannel/" + _channel.getID(), new JSONObject(), _callback, true, true, false);
        }

        // Callback to take action when the new channel has been set.
        class SetChannelCallback implements NetworkHelper.SingleJsonCallback
        {
            @Override  // The return from the set channel operation is ignored.
            public void onSuccess(JSONObject json)
            {
                // The client now holds the new channel, and the full redraw moves the selected
                // layout onto this row.
                _selectedClient.setChannelID(_channel.getID());
                _selectedClient.setChannelName(_channel.getName());
                notifyDataSetChanged();
            }

            @Override
            public void onFail(NetworkHelper.FailReason failReason, String failDetails)
            {
                // Failures are ignored.
            }
        }
    }
}
