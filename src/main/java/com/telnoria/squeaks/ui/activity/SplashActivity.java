package com.telnoria.squeaks.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.presenter.SplashPresenter;
import com.telnoria.squeaks.presenter.SqueaksSplashPresenter;
import com.telnoria.squeaks.view.ActivityView;
import com.telnoria.squeaks.view.SplashView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// Activity that starts the application.  It checks to make sure all the necessary pieces are
// in place to successfully start the application.
public class SplashActivity extends AppCompatActivity implements SplashView, ActivityView
{

    /**
     * Each field below is null until onCreate sets it; _splashPresenter stays null on the
     * early-exit path, which finishes before onResume can run.
     */
    private TextView _textView;             // Progress text view
    private ProgressBar _spinner;           // Network progress spinner
    private AlertDialog _eulaDialog;        // EULA Dialog container
    private SplashPresenter _splashPresenter;   // Presenter for this activity
    private String _intentSiteID;           // Site ID supplied by intent
    private String _intentSqueakID;         // Squeak ID supplied by intent

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_splash);
        _textView = findViewById(R.id.as_text);
        _spinner = findViewById(R.id.as_progress);  // Progress bar

        // Capture the intent information if it's available
        Bundle extras = getIntent().getExtras();
        // The site switch and the loaded-app shortcut apply only when the launching intent carries
        // extras; without extras the activity always initializes through the presenter.
        if (extras != null)
        {
            // Collect the intent data into useable variables rather than leave them in the bundle.
            _intentSiteID = extras.getString("siteId");
            _intentSqueakID = extras.getString("squeakID");

            // Support intent data changes
            // When the app has already been set up and running and an intent delivers a
            // different site id, switch to that site so things run properly.
            // This block handles switching to that site if there is an active site when the
            // activity is started.
            Site activeSite = Sites.getActiveSite();
            // Both values are needed; an intent without a site ID never changes the active site,
            // even when a squeak ID is present.
            if (activeSite != null            // Active site exists
                    && _intentSiteID != null)   // intent holds a site ID
            {
                // Active site doesn't match site delivered by intent extra
                if (!_intentSiteID.equals(activeSite.getID()))
                {
                    // The loaded flag is cleared before the site changes, so the isAppLoaded()
                    // check below sends the new site through initialization instead of the
                    // shortcut.
                    SqueaksApplication.resetAppLoaded();
                    Sites.setActiveSite(_intentSiteID);
                }
            }

            // If the app had finished initializing already, then we can skip initialization
            // and use this activity as a gateway to the rest of the application.
            if (SqueaksApplication.isAppLoaded())
            {
                // Initialization to this point successful
                Intent mainActivityIntent = new Intent(this, MainActivityKt.class);
                // Whatever the intent held is forwarded, nulls included, under the same keys
                // navigateToMain uses.
                mainActivityIntent.putExtra("siteId", _intentSiteID);
                mainActivityIntent.putExtra("squeakID", _intentSqueakID);
                startActivity(mainActivityIntent);
                // Calling finish() in onCreate makes Android skip onStart and onResume, so the
                // unset presenter is never used on this path.
                finish();
                return;
            }
        }
        else
        {
            // This really shouldn't happen, but we'll give a little notice just in case.
            Log.d("DEBUG", "SplashActivity.onCreate: intent extras is null!");
        }

        // App is not already loaded, so this activity is started for the purpose of
        // initialization.
        _splashPresenter = new SqueaksSplashPresenter(this);
    }

    /**
     * Registration repeats on every resume and is undone in onSaveInstanceState rather than
     * onPause.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // Register splash view activity with NetworkHelper
        NetworkHelper.registerActivityView(this);
        _splashPresenter.onResume();
    }

    @Override
    protected void onPause()
    {
        // The presenter is paused before the framework pause runs, the reverse of the order in
        // onResume.
        _splashPresenter.onPause();

        super.onPause();
    }

    /**
     * Unregister views when state is saved.
     *
     * @param savedInstanceState Bundle the state is saved into
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Unregistering here, and not in onPause, keeps this view registered with NetworkHelper
        // while paused until state is saved.
        _splashPresenter.onSaveInstanceState();
        // Unregister splash view activity with NetworkHelper
        NetworkHelper.unregisterActivityView(this);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void setProgressText(String text)
    {
        _textView.setText(text);
    }

    /**
     * Navigates to the authentication token entry activity.
     */
    @Override
    public void navigateToShortCode()
    {
        Intent loginIntent = new Intent(this, ShortCodeActivity.class);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Navigates to the login / registration activity.
     */
    @Override
    public void navigateToLogin()
    {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        finish();
    }

    @Override
    public void navigateToMain(String errors)
    {
        // args stays null unless there are errors or both intent IDs, and in that case the main
        // activity gets no extras at all.
        Bundle args = null;

        // Errors exist and must be passed to the main activity
        if (errors != null)
        {
            if (args == null)
            {
                args = new Bundle();
            }
            args.putString("errors", errors);
        }

        // Intent extras exist and must be passed to the main activity
        if (_intentSiteID != null && _intentSqueakID != null)
        {
            if (args == null)
            {
                args = new Bundle();
            }
            // Only a full pair is forwarded; a site ID without a squeak ID is dropped here, unlike
            // the shortcut in onCreate.
            args.putString("siteId", _intentSiteID);
            args.putString("squeakID", _intentSqueakID);
        }

        Intent mainActivityIntent = new Intent(this, MainActivityKt.class);

        // If something in the args has needed data, then put the args into the intent.
        if (args != null)
        {
            mainActivityIntent.putExtras(args);
        }

        startActivity(mainActivityIntent);
        finish();
    }

    @Override
    public void showNetworkSpinner()
    {
        // findViewById returns null when the layout has no such id, so the spinner is optional.
        if (_spinner != null)
        {
            _spinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideNetworkSpinner()
    {
        if (_spinner != null)
        {
            _spinner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Display an error message dialog.
     *
     * @param errorMessage   Error message to display
     */
    @Override
    public void displayErrorMessage(String errorMessage)
    {
        displayErrorMessage(errorMessage, null);
    }

    /**
     * Display an error message dialog.
     *
     * @param errorMessage      Error message to display
     * @param dismissListener   On dismiss listener.
     */
    @Override
    public void displayErrorMessage(String errorMessage, DialogInterface.OnDismissListener dismissListener)
    {
        // The neutral button has no handler of its own and only closes the dialog, which fires
        // dismissListener; with a null listener nothing runs afterwards.
        new AlertDialog.Builder(this)
                .setTitle("Initialization Error")
                .setMessage(errorMessage)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNeutralButton("OK", null)
                .setOnDismissListener(dismissListener)
                .show();
    }

    /**
     * Show the EULA dialog for the user to read and accept.
     */
    @Override
    public void showEULADialog()
    {
        // Each call builds a new dialog and replaces the stored one, so dismissEULADialog only
        // reaches the most recent dialog.
        _eulaDialog = initEULADialog();
        _eulaDialog.show();
    }

    /**
     * Gets the text of the terms of use.
     *
     * @return terms of use text
     */
    private String getEULAText()
    {
        // Stays null if reading fails; setText(null) then shows an empty agreement.
        String text = null;

        // Load the raw text file
        InputStream inputStream = getResources().openRawResource(R.raw.eula);

        // The reader decodes with the platform default charset.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder stringBuilder = new StringBuilder();
        try
        {
            // Build string from lines of raw text file.
            String currentLine = bufferedReader.readLine();
            while (currentLine != null)
            {
                stringBuilder.append(currentLine);
                // Every line gets a trailing newline, the last one included: lines "a" and "b"
                // give "a\nb\n".
                stringBuilder.append("\n");
                currentLine = bufferedReader.readLine();
            }
            text = stringBuilder.toString();
        }
        catch (IOException e)
        {
            Log.e("LoginActivity", "getEULAText: unable to read EULA", e);
        }
        finally
        {
            try
            {
                bufferedReader.close();
            }
            catch (IOException e)
            {
                Log.e("LoginActivity", "getEULAText: unable to close EULA", e);
            }
        }

        return text;
    }

    /**
     * Initialize the EULA dialog.
     */
    public AlertDialog initEULADialog()
    {
        // Retrieve the text from the EULA file.
        String eulaAgreement = getEULAText();

        // Create the layout inflater, to transform the EULA xml designation into
        // an actual layout.
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogLayout = layoutInflater.inflate(R.layout.d_eula, null);

        TextView textViewEULA = dialogLayout.findViewById(R.id.de_text_eula);
        Button buttonEULAAgree = dialogLayout.findViewById(R.id.de_button_agree);
        Button buttonEULADisagree = dialogLayout.findViewById(R.id.de_button_disagree);

        textViewEULA.setText(eulaAgreement);

        // Neither button closes the dialog itself, and it cannot be cancelled, so it stays up
        // until dismissEULADialog is called.
        buttonEULAAgree.setOnClickListener(v -> _splashPresenter.onEULAAgreeClicked());

        buttonEULADisagree.setOnClickListener(v->_splashPresenter.onEULADisagreeClicked());

        // Also stored here, so dismissEULADialog works even when this is called without
        // showEULADialog.
        _eulaDialog = new AlertDialog.Builder(this)
                .setCancelable(false)   // The user must explicitly agree or disagree
                .setView(dialogLayout)
                .create();
        return _eulaDialog;
    }

    @Override
    public void dismissEULADialog()
    {
        // Null until the EULA dialog has been built at least once.
        if (_eulaDialog != null)
        {
            _eulaDialog.dismiss();
        }
    }

    /**
     * Finishes the activity.
     */
    @Override
    public void terminate()
    {
        finish();
    }
}
