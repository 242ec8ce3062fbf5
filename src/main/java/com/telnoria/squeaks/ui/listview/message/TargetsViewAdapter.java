/*
 * Lists either a site's teams or its users, depending on setIsMembers, with a switch for selecting
 * each row as a target. setSite and filterByName query the site's database on a background thread,
 * then rebuild the entry list and refresh the view on the main looper. Selection lives in the
 * TeamEntry and MemberEntry objects and is toggled by tapping a row or its switch; getTargets and
 * getMembers collect the selected ones. IDs given to setTargets and setMembers are applied only
 * when setSite reloads, while setTargeted and setMember select entries already loaded.
 */
package com.telnoria.squeaks.ui.listview.message;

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
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.data.model.source.Source;
import com.telnoria.squeaks.data.model.source.concrete.Team;

import java.util.ArrayList;
import java.util.List;

public class TargetsViewAdapter extends RecyclerView.Adapter
{
  private final static int TYPE_EMPTY = 0;
  private final static int TYPE_SOURCE = 1;

  /**
   * False shows teams and true shows users; every list method branches on this to pick _teams or
   * _members.
   */
  private boolean _isMembers;
  private Site _site;
  private List<TeamEntry> _teams = new ArrayList<>();
  /**
   * IDs to preselect on the next setSite load; setTargets stores the caller's list itself, not a
   * copy.
   */
  private List<String> _selectedTeams = new ArrayList<>();
  private List<MemberEntry> _members = new ArrayList<>();
  private List<String> _selectedMembers = new ArrayList<>();

  public TargetsViewAdapter()
  {
    _isMembers = false;
  }

  /**
   * Switching mode always reloads from the currently active site.
   */
  public void setIsMembers(boolean value)
  {
    _isMembers = value;
    setSite(Sites.getActiveSite());
  }

  public void setSite(final Site site)
  {
    _site = site;

    if (!_isMembers)
    {
      if (_teams == null)
        _teams = new ArrayList<>();

      // The database query runs off the main thread, while clearing and refilling the list happen
      // in the posted task, so the RecyclerView only sees changes on the UI thread.
      new Thread(() -> {

        final List<Source> teams =
          _site
            .getSourceManager()
            .getSourcesByTypeFromDB(Principal.Type.TEAM);

        Handler handler =
          new Handler(SqueaksApplication.getApplicationInstance().getMainLooper());

        handler.post(() -> {

          _teams.clear();

          // Each result is cast to Team, matching the TEAM type that was queried.
          for (Source s : teams)
          {
            TeamEntry tuneInEntry = new TeamEntry((Team)s);
            if (_selectedTeams.contains(tuneInEntry._team.getID()))
              tuneInEntry._isSelected = true;
            _teams.add(tuneInEntry);

          }

          notifyDataSetChanged();

        });

      }).start();

    }
    else
    {
      if (_members == null)
        _members = new ArrayList<>();

      new Thread(() -> {

        final List<Source> members =
          _site.getSourceManager().getSourcesByTypeFromDB(Principal.Type.USER);

        Handler handler =
          new Handler(SqueaksApplication.getApplicationInstance().getMainLooper());

        handler.post(() -> {

          // The current user is always placed first and selected, whatever _selectedMembers holds;
          // their name comes from the user info, and their image path is "/media/" plus their ID.
          _members.clear();

          UserInfo userInfo = Sites.getActiveSite().getCurrentUser();

          Source currUser =
            _site.getSourceManager().getSource(_site.getCurrentUser().getID());

          currUser.setName(userInfo.getFriendlyName());

          currUser.setProfileImagePath("/media/" + currUser.getID());

          MemberEntry tuneInEntry = new MemberEntry(currUser);
          tuneInEntry._isSelected = true;

          _members.add(tuneInEntry);

          for (Source s : members)
          {
            MemberEntry tuneInEntry1 = new MemberEntry(s);

            if (_selectedMembers.contains(tuneInEntry1._member.getID()))
              tuneInEntry1._isSelected = true;

            _members.add(tuneInEntry1);
          }

          notifyDataSetChanged();

        });

      }).start();

    }
  }

  /**
   * Selected teams are returned in list order, or as an empty list when none are selected.
   */
  public List<Team> getTargets()
  {
    List<Team> targets = new ArrayList<Team>();
    for(TeamEntry teamEntry : _teams)
      if (teamEntry._isSelected)
        targets.add(teamEntry._team);

    return targets;
  }

  public List<Source> getMembers()
  {
    List<Source> tuneIns = new ArrayList<Source>();
    for(MemberEntry tuneInEntry : _members)
      if (tuneInEntry._isSelected)
        tuneIns.add(tuneInEntry._member);

    return tuneIns;
  }

  /**
   * An empty or whitespace-only term falls back to the full list through setSite.
   */
  public void filterByName(final String term)
  {
    if (term.trim().length() == 0)
    {
      setSite(_site);
      return;
    }

    if (!_isMembers)
    {
      if (_teams == null)
        _teams = new ArrayList<>();

      new Thread(() -> {

        final List<Source> teams =
          _site
            .getSourceManager()
            .getSourcesByTypeAndNameFromDB(Principal.Type.TEAM, term);

        Handler handler =
          new Handler(SqueaksApplication.getApplicationInstance().getMainLooper());

        handler.post(() -> {

          // Filtered entries start unselected, because _selectedTeams is not consulted on this
          // path.
          _teams.clear();

          for (Source s : teams)
            _teams.add(new TeamEntry((Team)s));

          notifyDataSetChanged();

        });

      }).start();

    }
    else
    {
      if (_members == null)
        _members = new ArrayList<>();

      new Thread(() -> {

        final List<Source> members =
          _site.getSourceManager().getSourcesByTypeAndNameFromDB(Principal.Type.USER, term);

        Handler handler =
          new Handler(SqueaksApplication.getApplicationInstance().getMainLooper());

        handler.post(() -> {

          _members.clear();

          UserInfo userInfo = Sites.getActiveSite().getCurrentUser();

          String currUserName = userInfo.getFriendlyName();

          // Case-insensitive substring match on the current user's name, e.g. the term "AN"
          // matches "Dana"; on a match that user is listed first and selected.
          if (currUserName.toLowerCase().contains(term.toLowerCase()))
          {

            Source currUser =
              _site.getSourceManager().getSource(_site.getCurrentUser().getID());

            currUser.setName(currUserName);

            currUser.setProfileImagePath("/media/" + currUser.getID());

            MemberEntry tuneInEntry = new MemberEntry(currUser);
            tuneInEntry._isSelected = true;

            _members.add(tuneInEntry);

          }

          for (Source s : members)
          {
            MemberEntry tuneInEntry1 = new MemberEntry(s);
            _members.add(tuneInEntry1);
          }

          notifyDataSetChanged();

        });

      }).start();

    }
  }

  /**
   * IDs are compared case-insensitively; only the first match is selected and its row refreshed,
   * and nothing changes when there is no match.
   */
  public void setTargeted(String teamID)
  {
    if (_teams == null)
      return;

    for (TeamEntry entry : _teams)
    {
      if (entry._team.getID().toLowerCase().equals(teamID.toLowerCase()))
      {
        entry._isSelected = true;
        notifyItemChanged(_teams.indexOf(entry));
        break;
      }
    }
  }

  public void setTargets(List<String> selectedTeams)
  {
    _selectedTeams = selectedTeams;
  }

  public void setMembers(List<String> selectedMembers)
  {
    _selectedMembers = selectedMembers;
  }

  public void setMember(String memberID)
  {
    if (_members == null)
      return;

    for (MemberEntry entry : _members)
    {
      if (entry._member.getID().toLowerCase().equals(memberID.toLowerCase()))
      {
        entry._isSelected = true;
        notifyItemChanged(_members.indexOf(entry));
        break;
      }
    }
  }

  /**
   * Pairs each source category with a URL path fragment and a short display name.
   */
  public enum Type {
    PEOPLE("/sources/bytype/people","people"),
    TEAMS("/sources/bytype/teams","teams"),
    DATA_SOURCES("/sources/bytype/datasources","data sources");

    private String _urlFragment;

    public String getUrlFragment()
    {
      return _urlFragment;
    }

    private String _short;

    public String getShort()
    {
      return _short;
    }

    Type(String urlFragment, String shortName)
    {
      _urlFragment = urlFragment;
      _short = shortName;
    }
  }

  @Override
  public int getItemViewType(int position)
  {
    // Returns the empty-row type when the current list has no entries.
    if (!_isMembers)
    {
      if (_teams.size() == 0)
        return TYPE_EMPTY;
      return TYPE_SOURCE;
    }

    if (_members.size() == 0)
      return TYPE_EMPTY;
    return TYPE_SOURCE;
  }

  /**
   * The view type comes from getItemViewType; teams and members share the same row holder.
   */
  @Override
  public RecyclerView.ViewHolder
  onCreateViewHolder(ViewGroup viewGroup, int i)
  {
    RecyclerView.ViewHolder vh;

    if (i == TYPE_EMPTY)
    {
      View root = LayoutInflater
        .from(viewGroup.getContext())
        .inflate(R.layout.vh_empty_progress, viewGroup, false);

      vh = new EmptyViewHolder(root);
    }
    else
    {
      View root = LayoutInflater
        .from(viewGroup.getContext())
        .inflate(R.layout.vh_source2, viewGroup, false);

      vh = new TeamViewHolder(root);
    }

    return vh;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder vh, int i)
  {
    // The empty row always shows the team message and hides its progress spinner.
    if (vh instanceof EmptyViewHolder)
    {
      EmptyViewHolder empty = (EmptyViewHolder) vh;
      empty.setText("No Teams were found.");
      empty.setProgressVisibility(false);
    }
    else if (vh instanceof TeamViewHolder)
    {
      TeamViewHolder holder = (TeamViewHolder)vh;
      if (!_isMembers)
      {
        TeamEntry team = _teams.get(i);


        // The image URL is the site's active endpoint followed by the profile image path, e.g. the
        // endpoint plus "/media/<id>" for the current user; Picasso shows a placeholder until the
        // image loads.
        String path =
          team._team.getSite().getNetworkStateManager().getActiveEndpoint() +
            team._team.getProfileImagePath();

        _site
          .getMediaLibrary()
          .getPicasso()
          .load(path)
          .placeholder(R.drawable.ic_people_black_large)
          .into(holder._profileImage);

        holder._nameText.setText(team._team.getName());

        // The listener is removed before setChecked so that binding a recycled row does not fire
        // the previous listener and overwrite an entry's state; it is reattached afterwards.
        holder._tuneInSwitch.setOnCheckedChangeListener(null);
        holder._tuneInSwitch.setChecked(team._isSelected);
        holder.resetSwitchListener();

        holder._tuneInLabel.setText("Target");
      }
      else
      {
        MemberEntry team = _members.get(i);

        String path =
          team._member.getSite().getNetworkStateManager().getActiveEndpoint() +
            team._member.getProfileImagePath();

        _site
          .getMediaLibrary()
          .getPicasso()
          .load(path)
          .placeholder(R.drawable.ic_people_black_large)
          .into(holder._profileImage);

        holder._nameText.setText(team._member.getFriendlyName());

        holder._tuneInSwitch.setOnCheckedChangeListener(null);
        holder._tuneInSwitch.setChecked(team._isSelected);
        holder.resetSwitchListener();

        holder._tuneInLabel.setText("Target");
      }
    }
  }

  /**
   * In team mode an empty list still reports one item, so the placeholder row appears; in member
   * mode an empty list shows no rows.
   */
  @Override
  public int getItemCount()
  {
    if (!_isMembers)
    {
      return (_teams.size() == 0) ? 1 : _teams.size();
    }

    return _members.size();
  }

  private class EmptyViewHolder extends RecyclerView.ViewHolder
  {
    private TextView _textView;
    private FrameLayout _progressLayout;

    void setProgressVisibility(boolean isVisible)
    {
      _progressLayout.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
    }

    public void setText(String message)
    {
      _textView.setText(message);
    }

    EmptyViewHolder(View itemView)
    {
      super(itemView);

      _progressLayout = itemView.findViewById(R.id.vhep_layout_progress);

      _textView = itemView.findViewById(R.id.vhep_text);
    }
  }

  private class TeamViewHolder extends RecyclerView.ViewHolder
  {
    View _root;
    View _primaryClickable;
    ImageView _profileImage;
    TextView _nameText;
    View _separator;
    TextView _tuneInLabel;
    Switch _tuneInSwitch;

    private void resetSwitchListener()
    {
      _tuneInSwitch
        .setOnCheckedChangeListener(
          (compoundButton, isChecked) -> {
            // The position is read when the switch changes, so the event is routed to the entry
            // currently bound to this row.
            int position = getAdapterPosition();

            if (position == RecyclerView.NO_POSITION)
              return;

            if (!_isMembers)
              _teams.get(position).onCheckedChanged(isChecked);
            else
              _members.get(position).onCheckedChanged(isChecked);
          });
    }

    TeamViewHolder(View itemView)
    {
      super(itemView);

      _root = itemView;

      _primaryClickable = itemView.findViewById(R.id.vhs2_layout_primary);

      // Tapping the main area toggles selection the same way the switch does.
      _primaryClickable.setOnClickListener(view -> {
        int position = getAdapterPosition();

        if (position == RecyclerView.NO_POSITION)
          return;

        if (!_isMembers)
          _teams.get(position).onClicked();
        else
          _members.get(position).onClicked();
      });

      _profileImage = itemView.findViewById(R.id.vhs2_image_portrait);

      _nameText = itemView.findViewById(R.id.vhs2_text_name);

      _separator = itemView.findViewById(R.id.vhs2_separator);

      _tuneInLabel = itemView.findViewById(R.id.vhs2_text_tune_in);

      _tuneInSwitch = itemView.findViewById(R.id.vhs2_switch_tune_in);

      resetSwitchListener();

    }
  }

  private class TeamEntry
  {
    private Team _team;

    private boolean _isSelected = false;

    TeamEntry(Team team)
    {
      _team = team;
    }

    /**
     * A click flips the flag and rebinds the row so the switch follows it; onCheckedChanged only
     * records the value, because the switch already shows it.
     */
    private void onClicked()
    {
      _isSelected = !_isSelected;

      notifyItemChanged(_teams.indexOf(this));
    }

    private void onCheckedChanged(boolean isChecked)
    {
      _isSelected = isChecked;
    }
  }
  private class MemberEntry
  {
    private Source _member;

    private boolean _isSelected = false;

    MemberEntry(Source member)
    {
      _member = member;
    }

    private void onClicked()
    {
      _isSelected = !_isSelected;

      notifyItemChanged(_members.indexOf(this));
    }

    private void onCheckedChanged(boolean isChecked)
    {
      _isSelected = isChecked;
    }
  }
}
