/*
 * Builds the More screen's fixed list of entries, each pairing a title and icon with a Runnable
 * that calls one MoreListener method. init fills the list and rebinds, so the list is empty until
 * init runs. Each holder attaches its click handler once, when it is created. At click time the
 * handler looks up the entry at the holder's current position and runs its action, but only when a
 * listener has been set.
 */
package com.telnoria.squeaks.ui.listview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the More screen, one vh_generic_two_text row each. A click goes to the
 * MoreListener.
 */
public class MoreAdapter extends RecyclerView.Adapter
{
    /**
     * Filled only by init; before that getItemCount is 0 and no rows show.
     */
    private List<MoreEntry> _entries = new ArrayList<>();
    /**
     * Held strongly: MoreFragment does not keep the listener it is given.
     */
    private MoreListener _moreListener;

    /**
     * One method per entry that init adds, each called from that entry's action.
     */
    public interface MoreListener
    {
        void onTeamsClicked();
        void onPeopleClicked();
        void onDataSourcesClicked();
        void onAllMetricsClicked();
        void onCalledForClicked();
        void onSqueaksTVClicked();
        void onDashboardsClicked();
        void onBoardsClicked();
    }

    public void setMoreListener(MoreListener listener)
    {
        _moreListener = listener;
    }

    /**
     * Builds the entry list and rebinds the rows.
     */
    public void init()
    {
        // Clearing first means a second init call rebuilds the eight entries instead of adding
        // duplicates.
        _entries.clear();

        // The lambdas read _moreListener when they run, not when init runs, so a listener set or
        // replaced after init is the one called. The list order here is the row order on screen.
        _entries.add(new MoreEntry("Teams", R.drawable.ic_people_black_large, () -> _moreListener.onTeamsClicked()));
        _entries.add(new MoreEntry("People", R.drawable.mdi_account, () -> _moreListener.onPeopleClicked()));
        _entries.add(new MoreEntry("Data Sources", R.drawable.mdi_file_chart, () -> _moreListener.onDataSourcesClicked()));
        _entries.add(new MoreEntry("All Metrics", R.drawable.mdi_speedometer, () -> _moreListener.onAllMetricsClicked()));
        _entries.add(new MoreEntry("Called For", R.drawable.mdi_bullhorn, () -> _moreListener.onCalledForClicked()));
        _entries.add(new MoreEntry("SQUEAKS TV", R.drawable.ic_play_circle_outline_black_48dp, () -> _moreListener.onSqueaksTVClicked()));
        _entries.add(new MoreEntry("Dashboards", R.drawable.ic_dashboard, () -> _moreListener.onDashboardsClicked()));
        _entries.add(new MoreEntry("Boards", R.drawable.ic_desktop_mac_black_48dp, () -> _moreListener.onBoardsClicked()));

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vh_generic_two_text, viewGroup, false);
        MoreHolder holder = new MoreHolder(itemView);
        // Icons are drawn at 54% opacity.
        holder._icon.setAlpha(0.54f);
        // Entries have a title only.
        holder._secondText.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        MoreHolder holder = (MoreHolder) viewHolder;
        MoreEntry entry = _entries.get(i);

        holder._titleText.setText(entry._title);
        holder._icon.setImageResource(entry._iconResID);
    }

    @Override
    public int getItemCount()
    {
        return _entries.size();
    }

    private class MoreHolder extends RecyclerView.ViewHolder
    {
        private ImageView _icon;
        private TextView _titleText;
        private TextView _secondText;

        MoreHolder(View itemView)
        {
            super(itemView);

            // Set once per holder, not in onBindViewHolder; the position is read on each click, so
            // a recycled holder runs the entry it currently shows.
            itemView.findViewById(R.id.vhgtt_layout_main).setOnClickListener(view ->
            {
                int pos = getAdapterPosition();
                // Clicks are ignored while the holder has no adapter position, and while no
                // listener is set, so the entry lambdas never run against a null listener.
                if (pos != RecyclerView.NO_POSITION && _moreListener != null)
                    _entries.get(pos)._action.run();
            });

            _titleText = itemView.findViewById(R.id.vhgtt_text_one);
            _secondText = itemView.findViewById(R.id.vhgtt_text_two);
            _icon = itemView.findViewById(R.id.vhgtt_image_icon);
        }
    }

    /**
     * Holds the title, icon resource and click action for one row; set once in the constructor.
     */
    private static class MoreEntry
    {
        private String _title;
        private int _iconResID;
        private Runnable _action;

        MoreEntry(String title, int iconResID, Runnable action)
        {
            _title = title;
            _iconResID = iconResID;
            _action = action;
        }
    }
}
