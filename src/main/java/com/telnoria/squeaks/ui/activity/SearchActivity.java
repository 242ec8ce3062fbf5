/*
 * Shows a search screen for one site: text submitted from the keyboard search action or the search
 * button goes to SqueaksSearchAdapter, which feeds a vertical RecyclerView. The site ID comes from
 * the saved state on recreation or from the launching intent's extras on first creation, and
 * onSaveInstanceState writes it back under "siteID".
 */
package com.telnoria.squeaks.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.ui.listview.SqueaksSearchAdapter;

public class SearchActivity extends AppCompatActivity
{
    /**
     * Stays null when no site ID was supplied; then onSaveInstanceState stores nothing.
     */
    private Site                        _site = null;
    private SqueaksSearchAdapter        _squeaksSearchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_search);

        final EditText searchField = (EditText)findViewById(R.id.ash_field_search);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard search action and the search button both hand the full current
                    // text to the adapter; other editor actions are left to default handling.
                    _squeaksSearchAdapter.setSearchText(searchField.getText().toString());
                    return true;
                }

                return false;
            }
        });

        findViewById(R.id.ash_button_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        findViewById(R.id.ash_button_search).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                _squeaksSearchAdapter.setSearchText(searchField.getText().toString());
            }
        });

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.ash_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        if (savedInstanceState == null) {
            if (getIntent().getExtras() == null) {
                // If no saved instance AND no intent instance, site is not known
                _squeaksSearchAdapter = new SqueaksSearchAdapter(null, this);
                recyclerView.setAdapter(_squeaksSearchAdapter);

                return;
            }

            // No saved instance, but there is data in the current intent
            // i.e. site info passed from previous activity
            savedInstanceState = getIntent().getExtras();
        }

        // Both the saved bundle and the intent extras are read under the same "siteID" key; if the
        // key is absent, null is passed to Sites.getSite.
        _site = Sites.getSite(savedInstanceState.getString("siteID"));
        _squeaksSearchAdapter = new SqueaksSearchAdapter(_site, this);
        recyclerView.setAdapter(_squeaksSearchAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // With a null site nothing is written, yet the recreated instance still gets a non-null
        // saved bundle, so it reads no siteID and never falls back to the intent extras.
        if (_site != null) {
            outState.putString("siteID", _site.getID());
        }

        super.onSaveInstanceState(outState);
    }

}
