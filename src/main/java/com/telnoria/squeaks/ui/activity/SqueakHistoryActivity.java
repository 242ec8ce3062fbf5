/*
 * Shows the history list of one squeak on its own screen. onCreate picks a bundle, from saved
 * state when it holds a site ID and from the launching intent's extras otherwise, and
 * initFromBundle resolves the site and the squeak from it and attaches a HistoryViewAdapter to the
 * recycler. Views are looked up lazily by the get methods and cached in fields, so each
 * findViewById runs once per view. Through ActivityView, other code can show or hide the network
 * spinner on this screen.
 */
package com.telnoria.squeaks.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.message.squeak.Squeak;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.ui.listview.HistoryViewAdapter;
import com.telnoria.squeaks.view.ActivityView;

public class SqueakHistoryActivity extends AppCompatActivity implements ActivityView {
    public static final String KEY_SITE_ID = "siteID";
    public static final String KEY_SQUEAK_ID = "squeakID";

    private FrameLayout _backButton;
    private ProgressBar _spinner;
    private RecyclerView _historyRecycler;
    private HistoryViewAdapter _historyViewAdapter;
    private LinearLayout _historyViewLayout;

    private Site _site;
    public Squeak _squeak;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_history);

        // Initialize from saved configuration
        if (savedInstanceState == null || savedInstanceState.getString(KEY_SITE_ID) == null) {
            savedInstanceState = getIntent().getExtras();
        }

        initFromBundle(savedInstanceState);
    }

    private void initFromBundle(Bundle bundle) {
        // With no bundle at all, the screen stays as inflated, with its layout visibility and back
        // button left untouched.
        if (bundle == null) {
            return;
        }

        getHistoryViewLayout().setVisibility(View.VISIBLE);

        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String siteID = bundle.getString(KEY_SITE_ID);
        _site = Sites.getSite(siteID);

        String squeakID = bundle.getString(KEY_SQUEAK_ID);
        // The squeak is read by ID from the site's own database; if it is not found, the method
        // stops after the layout and back button are set up, so the list gets no adapter.
        _squeak = _site.getDatabase().squeaks().selectSqueak(squeakID);
        if (_squeak == null) {
            return;
        }

        _historyViewAdapter = new HistoryViewAdapter(this, _site);
        _historyViewAdapter.setParent(_squeak.toEntity());
        getHistoryRecycler().setAdapter(_historyViewAdapter);
    }

    @Override
    public void showNetworkSpinner() {
        // getSpinner returns null when the layout has no view with that ID, since findViewById
        // returns null for a missing ID.
        if (getSpinner() != null) getSpinner().setVisibility(View.VISIBLE);
    }


    @Override
    public void hideNetworkSpinner() {
        if (getSpinner() != null) getSpinner().setVisibility(View.INVISIBLE);
    }

    private ProgressBar getSpinner() {
        if (_spinner == null) {
            _spinner = (ProgressBar) findViewById(R.id.spinner);
        }
        return _spinner;
    }


    public LinearLayout getHistoryViewLayout() {
        if (_historyViewLayout == null) {
            _historyViewLayout = (LinearLayout) findViewById(R.id.d_history);
        }
        return _historyViewLayout;
    }

    public RecyclerView getHistoryRecycler() {
        if (_historyRecycler == null) {
            _historyRecycler = (RecyclerView) findViewById(R.id.dh_recycler);
            // The layout manager and the nested-scroll setting are applied only on the first
            // lookup, so they are set once for the cached view.
            _historyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            _historyRecycler.setNestedScrollingEnabled(false);
        }
        return _historyRecycler;
    }


    private FrameLayout getBackButton() {
        if (_backButton == null) {
            _backButton = (FrameLayout) findViewById(R.id.asd_button_back);
        }
        return _backButton;
    }
}
