package com.telnoria.squeaks.ui.fragment.message;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.source.Source;
import com.telnoria.squeaks.data.model.source.concrete.Team;
import com.telnoria.squeaks.ui.listview.message.TargetsViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class TargetsFragment extends Fragment
{

    /* ---------- Fields ---------- */

    private TargetsViewAdapter _targetsAdapter;
    private MessageNewEditPagerAdapter.OnFragmentCreatedListener _fragmentCreatedListener;


        /* ---------- Fetch Information Methods ---------- */

    /**
     * Retrieves a list of Teams that the user has targetted.
     *
     * @return  List of targetted Teams.
     */
    public List<Team> getTargets()
    {
        if(_targetsAdapter != null)
            return _targetsAdapter.getTargets();

        return null;
    }

    /**
     * Retrieves the list of members from the targets adapter.
     *
     * @return  List of members.
     */
    public List<Source> getMembers()
    {
        if(_targetsAdapter != null)
            return _targetsAdapter.getMembers();

        return null;
    }


        /* ---------- Set Information Methods ---------- */

    public void setIsMembers(boolean isMembers)
    {
        _targetsAdapter.setIsMembers(isMembers);
    }

    public void setTarget(String target)
    {
        if(_targetsAdapter != null)
            _targetsAdapter.setTargeted(target);
    }

    public void setTargets(List<String> targets)
    {
        _targetsAdapter.setTargets(targets);
    }

    public void setMember(String user)
    {
        if(_targetsAdapter != null)
            _targetsAdapter.setMember(user);
    }

    /**
     * Replaces the current members list with the provided list of users. This
     * method takes the user IDs of the provided users and sets them as the
     * members list of the TargetsViewAdapter.
     *
     * @param members   List of users to set as members.
     */
    public void setMembers(List<UserInfo> members)
    {
        // Get a list of user IDs
        List<String> membersIDs = new ArrayList<>();
        for(UserInfo member : members)
            membersIDs.add(member.getID());

        // Set the list of member IDs as the members list.
        _targetsAdapter.setMembers(membersIDs);
    }

    /**
     * Sets the OnFragmentCreatedListener to notify when
     * the fragment is created.
     *
     * @param listener  Listener to notify when the
     *                  fragment is created.
     */
    public void setFragmentCreatedListener(
                    MessageNewEditPagerAdapter.OnFragmentCreatedListener
                    listener)
    {
        this._fragmentCreatedListener = listener;
    }


        /* ---------- Fragment Lifecycle Methods ---------- */

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle bundle)
    {
        View fragment = inflater.inflate(R.layout.f_mne_targets, container, false);

        // Notify the listener that the fragment has been created.
        if(_fragmentCreatedListener != null)
            _fragmentCreatedListener.onCreated(this);

        // Get and configure the list view
        RecyclerView rv = (RecyclerView)fragment.findViewById(R.id.fmnet_recycler);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(_targetsAdapter);

        // Get and configure the filter field
        EditText field = (EditText)fragment.findViewById(R.id.fmnet_field_filter);
        field.addTextChangedListener(new FilterTextWatcher(_targetsAdapter));

        return fragment;
    }


        /* ---------- Constructor ---------- */

    public TargetsFragment()
    {
        // Initialize the TargetsViewAdapter
        _targetsAdapter = new TargetsViewAdapter();
    }



    private class FilterTextWatcher implements TextWatcher
    {

        /* ---------- TextWatcher Fields ---------- */

        private boolean _enabled = true;
        private String _previousText = "";
        private TargetsViewAdapter _targetsViewAdapter;


            /* ---------- TextWatcher Accessor Methods ---------- */

        public boolean isEnabled()
        {
            return _enabled;
        }

        public void setEnabled(boolean enabled)
        {
            _enabled = enabled;
        }


            /* ---------- TextWatcher Lifecycle Methods ---------- */

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {
            this._previousText = charSequence.toString().trim();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Check to see if the text changed
            if(editable.toString().trim().equals(_previousText))
                return;

            // Filter the list
            if(isEnabled())
                _targetsViewAdapter.filterByName(editable.toString());
        }


            /* ---------- TextWatcher Constructor ---------- */

        FilterTextWatcher(TargetsViewAdapter targetsViewAdapter)
        {
            this._targetsViewAdapter = targetsViewAdapter;
        }
    }
}
