package com.telnoria.squeaks.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.SiteNetworkStateManager;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.databinding.ASettingsSiteBinding;
import com.telnoria.squeaks.ui.listview.ListViewAdapter;
import com.telnoria.squeaks.ui.listview.ListViewItem;
import com.telnoria.squeaks.ui.listview.site.SiteListViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of sites, one SiteListViewItem row each, showing the site's network state. The rows
 * log in (df_login), log out and delete by themselves; the button under the list adds a site
 * through the site type choice. Opened from the drawer of MainActivityKt.
 */
public class SitesActivity extends AppCompatActivity
{
    private ASettingsSiteBinding                        _binding;
    private ListViewAdapter                             _adapter;
    /**
     * Holds the rows strongly; each site's state manager keeps only a weak reference to its row.
     */
    private List<ListViewItem>                          _siteItems = new ArrayList<>();

    /**
     * Redraws the rows once a site's network state is known. Held in a field because the state
     * manager keeps only a weak reference to it.
     */
    private SiteNetworkStateManager.GetStateCallback    _stateCallback = state -> {
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _binding = ASettingsSiteBinding.inflate(getLayoutInflater());
        setContentView(_binding.getRoot());

        Button addButton = new Button(this);
        addButton.setText("Add Site");
        addButton.setOnClickListener(v -> ShortCodeActivity.showSiteTypeSelectDialog(this));
        _binding.assListSite.addFooterView(addButton);

        loadSites();
    }

    /**
     * Builds one row per site and asks each site for its network state.
     */
    private void loadSites()
    {
        _siteItems = new ArrayList<>();

        for (Site site : Sites.getSites()) {
            _siteItems.add(new SiteListViewItem(site));
        }

        _adapter = new ListViewAdapter(_siteItems);
        _binding.assListSite.setAdapter(_adapter);
        _binding.assTextEmpty.setVisibility(_siteItems.isEmpty() ? View.VISIBLE : View.GONE);

        for (Site site : Sites.getSites()) {
            site.getNetworkStateManager().getState(_stateCallback);
        }
    }

    /**
     * A row deletes its site from its own confirmation dialog and tells no one, so the list is
     * rebuilt when this window gets the focus back and the number of sites has changed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && _siteItems.size() != Sites.getSites().size()) {
            loadSites();
        }
    }

    /**
     * If the active site was deleted or logged out here, the screens behind this one are stale,
     * so SplashActivity starts over and runs its checks (short code, login, main).
     */
    @Override
    public void onBackPressed()
    {
        Site activeSite = Sites.getActiveSite();

        if (activeSite == null || !activeSite.isLoggedIn()) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
