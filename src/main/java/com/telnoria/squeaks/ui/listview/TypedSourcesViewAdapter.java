/*
 * Lists the sources of one kind (people, teams or data sources) for a site, each row with a
 * portrait, a name, an optional tuned-in count and a follow or membership switch. setSiteAndType
 * loads the matching sources from the database on a background thread and posts the result to the
 * main looper, which replaces the list and registers a refresh listener on the site's source
 * manager. refresh asks the source manager to refresh. That listener then reloads the list from
 * the database in the same way before telling the refresh-finished listener. Toggling a switch
 * goes through the row's SourceEntry to Source.changeFollowing, and a successful change redraws
 * that row.
 */
package com.telnoria.squeaks.ui.listview;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.Principal;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.source.Source;
import com.telnoria.squeaks.data.model.source.Sources;
import com.telnoria.squeaks.data.model.source.concrete.Team;
import com.telnoria.squeaks.utility.Common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TypedSourcesViewAdapter extends RecyclerView.Adapter
{
    /**
     * Each kind pairs a URL fragment with the Principal type used to query the database and a
     * short plural name used in the empty-list message.
     */
    public enum Type
    {
        PEOPLE("/sources/bytype/people", Principal.Type.USER, "people"),
        TEAMS("/sources/bytype/teams", Principal.Type.TEAM, "teams"),
        DATA_SOURCES("/sources/bytype/datasources", Principal.Type.DATA_SOURCE, "data sources");

        private String _urlFragment;
        private Principal.Type _innerType;
        private String _short;

        public String getUrlFragment()
        {
            return _urlFragment;
        }

        public Principal.Type getInnerType()
        {
            return _innerType;
        }

        public String getShort()
        {
            return _short;
        }

        Type(String urlFragment, Principal.Type innerType, String s)
        {
            _urlFragment = urlFragment;
            _innerType = innerType;
            _short = s;
        }
    }

    /**
     * TYPE_EMPTY marks the one placeholder row shown for an empty list, and TYPE_SOURCE marks
     * every row otherwise.
     */
    private static final int TYPE_EMPTY     = 0;
    private static final int TYPE_SOURCE    = 1;

    private List<SourceEntry> _sources = new ArrayList<>();
    private Site _site;
    private Type _type;
    /**
     * Both listeners are held weakly, so the adapter does not keep them alive.
     */
    private WeakReference<OnSourceClickedListener> _onSourceClickedListener;
    private WeakReference<OnSourcesRefreshFinishedListener> _onSourcesRefreshFinishedListener;

    public void setOnSourceClickedListener(OnSourceClickedListener listener)
    {
        _onSourceClickedListener = new WeakReference<>(listener);
    }

    public void setOnSourcesRefreshFinishedListener(OnSourcesRefreshFinishedListener listener)
    {
        // A null listener is ignored, so any earlier listener stays registered.
        if (listener == null)
        {
            return;
        }

        _onSourcesRefreshFinishedListener = new WeakReference<>(listener);
    }

    /*
        This refresh method tells the source manager to start refreshing. The source manager
        will post on the refresh finished callback when it is done.

        When that refresh finished call back is invoked, the _sources listener will refresh
        the views itself from the database.
     */
    public void refresh()
    {
        // Needs setSiteAndType to have been called first, since _site is used directly.
        _site.getSourceManager().startRefresh();
    }

    /**
     * Added to the site's source manager by setSiteAndType and removed from it when the site
     * changes.
     */
    private Sources.OnRefreshListener _sourcesRefreshListener = new Sources.OnRefreshListener()
    {
        @Override
        public boolean onSourcesUpdate(final Sources sources)
        {
            if (_sources == null)
            {
                _sources = new ArrayList<>();
            }

            // The database query runs off the main thread; only the list update, the notify and
            // the listener call are posted back to the main looper.
            new Thread(() ->
            {
                // Uses the type current when the update arrives, so after setSiteAndType changes
                // the type, later updates load the new type.
                final List<Source> sourcesByType = sources.getSourcesByTypeFromDB(_type.getInnerType());

                Handler handler = new Handler(SqueaksApplication.getApplicationInstance().getMainLooper());

                handler.post(() ->
                {
                    _sources.clear();

                    for (Source source : sourcesByType)
                    {
                        _sources.add(new SourceEntry(source));
                    }

                    notifyDataSetChanged();

                    // The refresh-finished listener is told only after the new rows are in place.
                    if (_onSourcesRefreshFinishedListener != null && _onSourcesRefreshFinishedListener.get() != null)
                    {
                        _onSourcesRefreshFinishedListener.get().onSourcesRefreshFinished();
                    }
                });
            }).start();

            return true;
        }
    };

    /*
        Loads the sources of the given type from the database and listens for
        refreshes of the new site's source manager.
     */
    public void setSiteAndType(final Site site, final Type type)
    {
        // Detaches from the previous site's source manager first, so its later refreshes no longer
        // rewrite this list.
        if (_site != null)
        {
            _site.getSourceManager().removeOnRefreshListener(_sourcesRefreshListener);
        }

        _type = type;
        _site = site;

        if (_sources == null)
        {
            _sources = new ArrayList<>();
        }

        new Thread(() ->
        {
            final List<Source> sourcesByType = _site.getSourceManager().getSourcesByTypeFromDB(type.getInnerType());

            Handler handler = new Handler(SqueaksApplication.getApplicationInstance().getMainLooper());

            handler.post(() ->
            {
                _sources.clear();

                for (Source source : sourcesByType)
                {
                    _sources.add(new SourceEntry(source));
                }

                // The refresh listener is added only once the first rows are in place, on the main
                // thread.
                _site.getSourceManager().addOnRefreshListener(_sourcesRefreshListener);

                notifyDataSetChanged();
            });
        }).start();
    }

    public void filterByName(final String name)
    {
        // name must be non-null; a blank name reloads the full list for the current type through
        // setSiteAndType.
        if (name.trim().length() == 0)
        {
            setSiteAndType(_site, _type);
        }

        if (_sources == null)
        {
            _sources = new ArrayList<>();
        }

        new Thread(() ->
        {
            // Name matching is left to the source manager's database query, filtered by the
            // current type.
            final List<Source> sourcesByType = _site.getSourceManager().getSourcesByTypeAndNameFromDB(_type.getInnerType(), name);

            Handler handler = new Handler(SqueaksApplication.getApplicationInstance().getMainLooper());

            handler.post(() ->
            {
                _sources.clear();

                for (Source source : sourcesByType)
                {
                    _sources.add(new SourceEntry(source));
                }

                notifyDataSetChanged();
            });
        }).start();
    }

    @Override
    public int getItemViewType(int position)
    {
        // While the list is empty every position reports TYPE_EMPTY, and getItemCount reports
        // exactly one such position.
        return _sources.size() == 0 ? TYPE_EMPTY : TYPE_SOURCE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        if (viewType != TYPE_EMPTY)
        {
            final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_source2, viewGroup, false);
            return new TypedSourceViewHolder(itemView);
        }
        else
        {
            final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_empty_progress, viewGroup, false);
            return new EmptyViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        if (viewHolder instanceof EmptyViewHolder)
        {
            EmptyViewHolder holder = (EmptyViewHolder) viewHolder;

            // Example: for PEOPLE this reads No people were found.; the progress area is hidden
            // because this row only shows the message.
            holder.setText("No " + _type.getShort() + " were found.");
            holder.setProgressVisibility(false);
        }
        else if (viewHolder instanceof TypedSourceViewHolder)
        {
            TypedSourceViewHolder holder = (TypedSourceViewHolder) viewHolder;

            Source entry = _sources.get(i)._source;

            // The portrait URL is the active endpoint followed by the source's profile image path;
            // Picasso shows the people placeholder drawable until the image loads.
            String profileMedia = entry.getSite().getNetworkStateManager().getActiveEndpoint() + entry.getProfileImagePath();
            _site.getMediaLibrary().getPicasso().load(profileMedia)
                    .placeholder(R.drawable.ic_people_black_large)
                    .into(holder._profileImage);

            holder._nameText.setText(entry.getName());
            // Follower counts are shown only for servers newer than Common.VERSION_1_0_5_0; a null
            // server version is treated as not newer.
            if (entry.getSite().getServerVersion() != null &&
                entry.getSite().getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0))
            {
                holder._tunedNumberText.setText(entry.getFollowers().size() + " Tuned In");
            }
            // Clearing the listener before setChecked keeps the restored state from firing
            // onTuneInCheckedChanged and sending a follow change for a recycled row.
            holder._tuneInSwitch.setOnCheckedChangeListener(null);

            // Teams show membership, which can be switched only if the team allows it and the user
            // is not read-only; other sources are checked when the current user's follows contain
            // the source's ID.
            if (entry.getType() == Principal.Type.TEAM)
            {
                Team team = (Team) entry;

                holder._tuneInSwitch.setChecked(team.isMember());
                holder._tuneInLabel.setText("Joined");

                holder._tuneInSwitch.setEnabled(team.canChangeMembership() && !_site.getCurrentUser().isReadOnly());
            }
            else
            {
                holder._tuneInSwitch.setChecked(entry.getSite().getCurrentUser().getPreferences().getFollows().contains(entry.getID()));
                holder._tuneInLabel.setText("Tune In");

                holder._tuneInSwitch.setEnabled(!_site.getCurrentUser().isReadOnly());
            }

            // Reattached only after the checked state is set, so only user toggles reach it.
            holder._tuneInSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onTuneInCheckedChanged(holder, isChecked));
        }
    }

    @Override
    public int getItemCount()
    {
        // Never returns zero: an empty list still yields the one placeholder row.
        return _sources.size() == 0 ? 1 : _sources.size();
    }

    private void onTuneInCheckedChanged(TypedSourceViewHolder holder, boolean isChecked)
    {
        // -1 is RecyclerView.NO_POSITION: the row has no current position, so the toggle is
        // ignored.
        if (holder.getAdapterPosition() == -1)
        {
            return;
        }

        _sources.get(holder.getAdapterPosition()).changeFollow(isChecked);
    }

    private void onSourceClicked(TypedSourceViewHolder holder)
    {
        if (holder.getAdapterPosition() == -1)
        {
            return;
        }

        // The entry is looked up only when a live listener exists to receive it.
        if (_onSourceClickedListener != null && _onSourceClickedListener.get() != null)
        {
            SourceEntry entry = _sources.get(holder.getAdapterPosition());
            _onSourceClickedListener.get().onSourceClicked(entry._source);
        }
    }

    private class SourceEntry
    {
        private Source _source;

        SourceEntry(Source source)
        {
            _source = source;
        }

        /**
         * On success, indexOf finds this exact entry's current index, since the row may have moved
         * after the toggle, and that row is redrawn; a failure redraws nothing.
         */
        private UserInfo.ChangePreferencesCallback _callback = new UserInfo.ChangePreferencesCallback()
        {
            @Override
            public void onSuccess()
            {
                notifyItemChanged(_sources.indexOf(SourceEntry.this));
            }

            @Override
            public void onFailure()
            {

            }
        };

        void changeFollow(boolean follow)
        {
            _source.changeFollowing(follow, _callback);
        }
    }

    private class TypedSourceViewHolder extends RecyclerView.ViewHolder
    {
        View                _root;
        View                _primaryClickable;
        ImageView           _profileImage;
        TextView            _nameText;
        TextView            _tunedNumberText;
        View                _separator;
        TextView            _tuneInLabel;
        Switch              _tuneInSwitch;

        TypedSourceViewHolder(View itemView)
        {
            super(itemView);

            _root = itemView;

            _primaryClickable = itemView.findViewById(R.id.vhs2_layout_primary);
            // A tap on the primary area opens the source; the switch has its own listener.
            _primaryClickable.setOnClickListener(view -> onSourceClicked(TypedSourceViewHolder.this));

            _profileImage = itemView.findViewById(R.id.vhs2_image_portrait);
            _nameText = itemView.findViewById(R.id.vhs2_text_name);
            _tunedNumberText = itemView.findViewById(R.id.vhs2_text_tuned_count);
            _separator = itemView.findViewById(R.id.vhs2_separator);
            _tuneInLabel = itemView.findViewById(R.id.vhs2_text_tune_in);
            _tuneInSwitch = itemView.findViewById(R.id.vhs2_switch_tune_in);
            // Each bind replaces this with an equivalent listener, set after the switch state is
            // restored.
            _tuneInSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                    onTuneInCheckedChanged(TypedSourceViewHolder.this, isChecked));
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder
    {
        private FrameLayout _progressLayout;
        private TextView _textView;

        void setProgressVisibility(boolean visibility)
        {
            // Hidden uses GONE, so the progress area takes no space.
            _progressLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        public void setText(String text)
        {
            _textView.setText(text);
        }

        EmptyViewHolder(View itemView)
        {
            super(itemView);

            _progressLayout = itemView.findViewById(R.id.vhep_layout_progress);
            _textView = itemView.findViewById(R.id.vhep_text);
        }
    }

    public interface OnSourceClickedListener
    {
        void onSourceClicked(Source source);
    }

    public interface OnSourcesRefreshFinishedListener
    {
        void onSourcesRefreshFinished();
    }
}
