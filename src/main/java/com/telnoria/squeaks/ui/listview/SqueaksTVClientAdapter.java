/*
 * Shows the SQUEAKS TV clients of one site in a RecyclerView, with a single placeholder row
 * whenever the list is empty. setSite starts an asynchronous fetch through
 * Client.getClientsFromSiteAsync and keeps that fetch's callback in a field. The callback fills
 * the item list, clears the loading flag and tells the refresh-finished listener. Binding reads
 * the loading and failed flags to pick the placeholder text. refresh repeats setSite with the
 * current site, and tapping a row goes through the holder to its item and on to the
 * client-selected listener.
 */
package com.telnoria.squeaks.ui.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.multiview.Client;
import com.telnoria.squeaks.data.model.site.Site;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SqueaksTVClientAdapter extends RecyclerView.Adapter
{
    /**
     * TYPE_EMPTY is used for the one placeholder row shown when there are no items, and TYPE_ITEM
     * for every row otherwise.
     */
    private static final int TYPE_ITEM      = 1;
    private static final int TYPE_EMPTY     = 0;

    private List<SqueaksTVClientItem> _squeaksTVClientItems = new ArrayList<>();
    private Site _site;
    /**
     * Held weakly so the adapter does not keep the listener alive; every use checks both the
     * reference and its target for null.
     */
    private WeakReference<OnRefreshFinishedListener> _onRefreshFinishedListener;
    private Client.GetClientsCallback _getClientsCallback;
    /**
     * Both flags are read only when binding the placeholder; setSite sets loading and clears
     * failed, and the callback clears loading and, on failure, sets failed.
     */
    private boolean _loading = false;
    private boolean _failed = false;
    /**
     * Held strongly, unlike the refresh-finished listener.
     */
    private OnClientSelectedListener _onClientSelectedListener;

    public void setOnClientSelectedListener(OnClientSelectedListener onClientSelectedListener)
    {
        _onClientSelectedListener = onClientSelectedListener;
    }

    public interface OnRefreshFinishedListener
    {
        void onRefreshFinished();
    }

    public interface OnClientSelectedListener
    {
        void onClientSelected(Client client);
    }

    public void setOnRefreshFinishedListener(OnRefreshFinishedListener listener)
    {
        _onRefreshFinishedListener = new WeakReference<>(listener);
    }

    /**
     * Passing null drops the stored callback, so an answer still pending from an earlier fetch
     * fails the identity check and is discarded; the flags and current items are left as they
     * were.
     */
    public void setSite(Site site)
    {
        _site = site;

        if (_site == null)
        {
            _getClientsCallback = null;
            return;
        }

        // A new callback is built on each call, and refresh() reuses this path; only the latest
        // callback writes the shared list and flags when its fetch answers.
        _getClientsCallback = new Client.GetClientsCallback()
        {
            @Override
            public void onSuccess(List<Client> clients)
            {
                // Identity check: a callback replaced by a later setSite or refresh, or cleared by
                // setSite(null), returns without touching the list or the flags.
                if (_getClientsCallback != this)
                {
                    return;
                }

                _loading = false;

                // The listener hears of the finish before the new items are swapped in.
                if (_onRefreshFinishedListener != null && _onRefreshFinishedListener.get() != null)
                {
                    _onRefreshFinishedListener.get().onRefreshFinished();
                }

                // The list is rebuilt from scratch, so an empty result leaves it empty and the
                // placeholder then shows the admin or no-clients text.
                _squeaksTVClientItems.clear();

                for (Client client : clients)
                {
                    _squeaksTVClientItems.add(new SqueaksTVClientItem(client));
                }

                notifyDataSetChanged();
            }

            @Override
            public void onFail()
            {
                if (_getClientsCallback != this)
                {
                    return;
                }

                _loading = false;
                _failed = true;

                if (_onRefreshFinishedListener != null && _onRefreshFinishedListener.get() != null)
                {
                    _onRefreshFinishedListener.get().onRefreshFinished();
                }

                // Rows already on screen stay after a failed refresh; only an empty list needs
                // redrawing, so that its placeholder shows the error text.
                if (_squeaksTVClientItems.size() == 0)
                {
                    notifyDataSetChanged();
                }
            }
        };

        _loading = true;
        _failed = false;
        Client.getClientsFromSiteAsync(_site, _getClientsCallback);

        // Existing rows stay visible while reloading; with none, the placeholder is redrawn so it
        // reads Loading clients...
        if (_squeaksTVClientItems.size() == 0)
        {
            notifyDataSetChanged();
        }
    }

    /**
     * With no site there is nothing to fetch, but the listener is still told the refresh finished,
     * so a caller waiting on it is not left waiting.
     */
    public void refresh()
    {
        if (_site == null)
        {
            if (_onRefreshFinishedListener != null && _onRefreshFinishedListener.get() != null)
            {
                _onRefreshFinishedListener.get().onRefreshFinished();
            }

            return;
        }

        // Reruns setSite, which builds a new callback and starts a new fetch, so the answer to any
        // earlier fetch is ignored.
        setSite(_site);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {

        RecyclerView.ViewHolder retVal;
        View itemView;

        if (viewType == TYPE_EMPTY)
        {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_empty_simple, viewGroup, false);
            retVal = new EmptyHolder(itemView);
        }
        else
        {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_generic_two_text, viewGroup, false);
            final SqueaksTVClientHolder holder = new SqueaksTVClientHolder(itemView);
            // The icon and its 0.54 alpha are the same for every client row, so they are set once
            // when the holder is created rather than on each bind.
            holder._icon.setImageDrawable(viewGroup.getContext().getResources().getDrawable(R.drawable.ic_desktop_mac_black_48dp));
            holder._icon.setAlpha(0.54f);
            retVal = holder;
        }

        return retVal;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        if (viewHolder instanceof EmptyHolder)
        {
            EmptyHolder holder = (EmptyHolder) viewHolder;

            // Checked in order: loading, then failure, then a non-admin user, then the plain
            // no-clients text; for example, a failed fetch for a non-admin user shows the error
            // message.
            if (_loading)
            {
                holder._textView.setText("Loading clients...");
            }
            else if (_failed)
            {
                holder._textView.setText("An error occurred while loading clients; please contact your system administrator for assistance.");
            }
            else if (_site != null && ! _site.getCurrentUser().isAdmin())
            {
                holder._textView.setText("You need to be an administrator to modify SQUEAKS TV clients.");
            }
            else
            {
                holder._textView.setText("This site has no SQUEAKS TV clients registered.");
            }
        }
        else if (viewHolder instanceof SqueaksTVClientHolder)
        {
            SqueaksTVClientHolder holder = (SqueaksTVClientHolder) viewHolder;

            SqueaksTVClientItem item = _squeaksTVClientItems.get(i);

            holder._clientNameText.setText(item._client.getName());

            // A name that is null, the literal text null, or only whitespace is shown as
            // Undefined.
            if (item._client.getName() == null || item._client.getName().equals("null") || item._client.getName().trim().equals(""))
            {
                holder._clientNameText.setText("Undefined");
            }
            else
            {
                holder._clientNameText.setText(item._client.getName());
            }

            // Example: a blank description with channel News gives Current Channel: News, while
            // description Lobby gives Lobby, a line break, then Channel: News.
            if (item._client.getDescription() == null || item._client.getDescription().equals("null") || item._client.getDescription().trim().equals(""))
            {
                holder._clientDescriptionText.setText("Current Channel: " + item._client.getChannelName());
            }
            else
            {
                holder._clientDescriptionText.setText(item._client.getDescription() + "\nChannel: " + item._client.getChannelName());
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // While the list is empty every position reports TYPE_EMPTY, and getItemCount then reports
        // exactly one position.
        return _squeaksTVClientItems.size() == 0 ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public int getItemCount()
    {
        // Never returns zero: an empty list still yields the one placeholder row.
        return _squeaksTVClientItems.size() == 0 ? 1 : _squeaksTVClientItems.size();
    }

    private class SqueaksTVClientHolder extends RecyclerView.ViewHolder
    {
        private ImageView _icon;
        private TextView _clientNameText;
        private TextView _clientDescriptionText;

        SqueaksTVClientHolder(View itemView)
        {
            super(itemView);

            itemView.findViewById(R.id.vhgtt_layout_main).setOnClickListener(view ->
            {
                // getAdapterPosition gives NO_POSITION when the row has no current position, for
                // example while it is being removed, so the click is dropped instead of indexing
                // the list.
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION)
                {
                    return;
                }
                SqueaksTVClientItem item = _squeaksTVClientItems.get(pos);
                item.onClick();
            });

            _clientNameText = itemView.findViewById(R.id.vhgtt_text_one);
            _clientDescriptionText = itemView.findViewById(R.id.vhgtt_text_two);
            _icon = itemView.findViewById(R.id.vhgtt_image_icon);
        }
    }

    private class EmptyHolder extends RecyclerView.ViewHolder
    {
        private TextView _textView;

        EmptyHolder(View itemView)
        {
            super(itemView);

            _textView = itemView.findViewById(R.id.vhes_text);
        }
    }

    private class SqueaksTVClientItem
    {
        private Client _client;

        SqueaksTVClientItem(Client client)
        {
            _client = client;
        }

        /**
         * Does nothing when no client-selected listener has been set.
         */
        public void onClick()
        {
            if (_onClientSelectedListener != null)
            {
                _onClientSelectedListener.onClientSelected(_client);
            }
        }
    }
}
