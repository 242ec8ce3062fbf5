/*
 * Drives the sign-in screen for the active site: it sends credentials through the site's login
 * call, then either asks for EULA acceptance or starts loading sources and metrics, and opens the
 * main screen once the source manager reports a refresh. The login callback and the sources
 * listener are fields so they can be reattached across recreation. onSaveInstanceState stores the
 * running task's ID and removes the listener, and onCreate looks the task up again and rebinds
 * both. Both onCreate and onResume send the user to the short-code screen when no site is active,
 * and skip the form when the site is already logged in.
 */
package com.telnoria.squeaks.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.data.model.source.Sources;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.view.ActivityView;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Registered with NetworkHelper as an ActivityView in onResume and unregistered in
 * onSaveInstanceState; in between, NetworkHelper can toggle the progress bar through
 * showNetworkSpinner and hideNetworkSpinner.
 */
public class LoginActivity extends AppCompatActivity implements ActivityView
{
    private ISingleAccountPublicClientApplication       mSingleAccountApp;
    private IAccount                                    mAccount;
    private ProgressDialog                              _progressDialog;
    private EditText                                    _accountNameField;
    private EditText                                    _passwordField;
    private ProgressBar                                 _spinner;
    private AlertDialog                                 _eulaDialog;
    /**
     * Handle of the login request in flight: set when a login starts, cleared by both callback
     * branches, and its ID is what onSaveInstanceState persists for onCreate to recover.
     */
    private NetworkHelper.TaskHandle                    _activeTaskHandle = null;

    /**
     * Runs when the source refresh completes: marks the user logged in app-wide, opens the main
     * screen and finishes this activity, so the login screen is not left on the back stack.
     */
    private Sources.OnRefreshListener                   _sourcesRefreshListener = _sources -> {
        SqueaksApplication.userLoggedIn();

        Intent intent = new Intent(LoginActivity.this, MainActivityKt.class);
        startActivity(intent);
        finish();

        return false;
    };

    /**
     * Shared by password and Azure login; onCreate also hands it to a restored task, so a result
     * that arrives after recreation updates the new instance's dialogs and fields.
     */
    private NetworkHelper.SingleJsonCallback _loginCallback = new NetworkHelper.SingleJsonCallback()
    {
        @Override
        public void onSuccess(JSONObject result)
        {
            // Cleared first so a later onSaveInstanceState does not store the ID of a finished
            // task.
            _activeTaskHandle = null;

            Site siteInfo = Sites.getActiveSite();

            // Only continue loading once the EULA has been acknowledged
            if (siteInfo != null && siteInfo.getCurrentUser().getPreferences().isEulaAcknowledged()) {
                if (_progressDialog != null) {
                    _progressDialog.setMessage("Loading sources...");
                }

                // The same loading sequence runs after the EULA agree button and in onCreate's
                // restore path; the listener is added before startRefresh so the refresh's
                // completion can reach it.
                siteInfo.fetchServerVersion(null);
                siteInfo.getSourceManager().addOnRefreshListener(_sourcesRefreshListener);
                siteInfo.getSourceManager().startRefresh();
                siteInfo.getMetricsManager().load();
                siteInfo.getMetricsManager().refresh();
            } else if (siteInfo != null) {
                AlertDialog eulaDialog = initEULADialog();
                eulaDialog.show();
            }
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String d)
        {
            // Each fail reason maps to a fixed message; only the default case appends the detail
            // string, so an unlisted reason with d = "Bad gateway" reads "Unable to connect to the
            // Squeaks server. Bad gateway".
            String reasonMsg = null;

            _activeTaskHandle = null;

            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }

            switch (failReason) {
                case NOT_AUTHORIZED:
                    reasonMsg = "Incorrect email address or password, please try again.";
                    break;

                case NO_NETWORK_CONNECTION:
                    reasonMsg = "Unable to connect to the Squeaks server; no connection is available.";
                    break;

                case TIMEOUT:
                    reasonMsg = "Unable to connect to the Squeaks server; connection timed out";
                    break;

                case NOT_FOUND:
                    reasonMsg = "Unable to connect to the Squeaks server; Squeaks server not found.";
                    break;

                case REFUSED:
                    reasonMsg = "Unable to connect to the Squeaks server; connection was refused.";
                    break;

                default:
                    reasonMsg = "Unable to connect to the Squeaks server. " + d;
                    break;
            }

            AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).setTitle("Login Error")
                    .setNeutralButton("OK", null)
                    .setMessage(reasonMsg).show();

            // The password is cleared after every failure while the account name is kept, so a
            // retry only needs the password retyped.
            _passwordField.setText("");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Computes a SHA digest of each signing certificate of the package and logs it
        // Base64-encoded; every exception is caught and logged, so the screen still loads.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.telnoria.squeaks",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash", new String(Base64.encode(md.digest(), 0)));
                }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());

        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }

        setContentView(R.layout.a_login);

        _accountNameField = findViewById(R.id.al_edit_account_name);
        _passwordField = findViewById(R.id.al_edit_password);
        _spinner = findViewById(R.id.spinner);

        // Done on the account field moves focus to the password; done on the password submits
        // exactly as if the login button were tapped.
        _accountNameField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                _passwordField.requestFocus();

                return true;
            }

            return false;
        });

        _passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onLoginButtonClick(null);

                return true;
            }

            return false;
        });

        // Captured once here; the reset handler only checks this snapshot for null but deletes
        // whichever site is active when it is tapped.
        final Site siteInfo = Sites.getActiveSite();
        AppCompatButton loginBtn = findViewById(R.id.al_button_login);
        if (loginBtn != null) {
            loginBtn.setOnClickListener(this::onLoginButtonClick);
        }

        AppCompatButton resetBtn = findViewById(R.id.al_button_reset);
        if (resetBtn != null) {
            // Reset discards the active site, if there was one, and returns to short-code entry so
            // a different site can be set up.
            resetBtn.setOnClickListener((View v) -> {
                if (siteInfo != null) {
                    Sites.deleteSite(Sites.getActiveSite());
                }

                startActivity(new Intent(LoginActivity.this, ShortCodeActivity.class));
                finish();
            });
        }

        // Hide the Azure login button
        View btnAzureLogin = findViewById(R.id.al_button_azure);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        btnAzureLogin.setVisibility(View.INVISIBLE);

        if (siteInfo == null) {
            // No active site; show the shortcode activity
            startActivity(new Intent(LoginActivity.this, ShortCodeActivity.class));
            finish();
            // Returning here also keeps the restore code below from dereferencing the null site.
            return;
        } else if (siteInfo.isLoggedIn()) {
            // A user is already logged in on the active site; load the sources and continue
            initProgressDialog().show();
            // initProgressDialog sets the field, so _progressDialog is non-null here; onResume
            // then sees it showing and leaves opening the main screen to _sourcesRefreshListener.
            _progressDialog.setMessage("Loading sources...");

            siteInfo.getSourceManager().addOnRefreshListener(_sourcesRefreshListener);
            siteInfo.getSourceManager().startRefresh();
        }

        // A fresh start has no saved login task to recover.
        if (savedInstanceState == null) {
            return;
        }

        // Written by onSaveInstanceState only while a login request was still in flight.
        String taskString = savedInstanceState.getString("activeTaskID");

        if (taskString == null) {
            return;
        }

        // If the saved task is still found, the callback is rebound so its result reaches this
        // instance. The refresh then starts from onSuccess, so only the listener is added here.
        // Otherwise, unless the logged-in branch above already started loading, the login is
        // treated as finished and loading starts directly.
        NetworkHelper.TaskHandle taskHandle = NetworkHelper.TaskHandle.getActiveTask(UUID.fromString(taskString));

        if (taskHandle != null) {
            taskHandle.setCallback(_loginCallback);
            // siteInfo cannot be null here because the null case returned earlier.
            if (!siteInfo.isLoggedIn()) {
                siteInfo.getSourceManager().addOnRefreshListener(_sourcesRefreshListener);
                initProgressDialog().show();
            }
        } else if (!siteInfo.isLoggedIn()) {
            initProgressDialog().show();
            _progressDialog.setMessage("Loading sources...");

            siteInfo.getSourceManager().addOnRefreshListener(_sourcesRefreshListener);
            siteInfo.getSourceManager().startRefresh();
            // Same sequence as a successful login, except that fetchServerVersion is not called on
            // this path.
            siteInfo.getMetricsManager().load();
            siteInfo.getMetricsManager().refresh();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Registration happens on every resume; the matching unregistration is in
        // onSaveInstanceState, not in onPause.
        NetworkHelper.registerActivityView(this);

        // Checked on every resume, not only at creation. When logged in, the main screen opens
        // here only if no progress dialog is showing, because a showing one means loading is under
        // way and _sourcesRefreshListener will open it.
        Site siteInfo = Sites.getActiveSite();

        if (siteInfo == null) {
            // No active site; show the shortcode activity
            startActivity(new Intent(LoginActivity.this, ShortCodeActivity.class));
            finish();
            return;
        } else if (siteInfo.isLoggedIn() && (_progressDialog == null || !_progressDialog.isShowing())) {

            // If the user is already logged in and no loading is in progress
            startActivity(new Intent(this, MainActivityKt.class));
            finish();
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Back after a stop while loading: onSaveInstanceState removed the listener, so listen and
        // refresh again so that the main screen still opens. Not while the EULA is being asked.
        Site siteInfo = Sites.getActiveSite();
        if (siteInfo != null && siteInfo.isLoggedIn() && _progressDialog != null && _progressDialog.isShowing()
                && (_eulaDialog == null || !_eulaDialog.isShowing())) {
            // Removing before adding keeps the listener from being registered twice if it was
            // still attached.
            siteInfo.getSourceManager().removeOnRefreshListener(_sourcesRefreshListener);
            siteInfo.getSourceManager().addOnRefreshListener(_sourcesRefreshListener);
            siteInfo.getSourceManager().startRefresh();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Undoes the registration made in onResume.
        NetworkHelper.unregisterActivityView(this);

        Site siteInfo = Sites.getActiveSite();
        if (siteInfo != null) {
            siteInfo.getSourceManager().removeOnRefreshListener(_sourcesRefreshListener);
        }

        // Only a login still in flight is saved; onCreate uses this ID with
        // TaskHandle.getActiveTask to find and rebind the task.
        UUID taskID = _activeTaskHandle != null ? _activeTaskHandle.getId() : null;
        if (taskID != null) {
            outState.putString("activeTaskID", taskID.toString());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    public void onAzureLoginButtonClick(View view)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            new AlertDialog.Builder(this).setTitle("No Network Connection")
                    .setMessage("This device does not currently have a network connection; please check your device's settings.")
                    .setNeutralButton("OK", null).show();
            return;
        }

        // Like onLoginButtonClick, a missing ConnectivityManager and a missing or disconnected
        // network both show the same no-connection dialog.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            initProgressDialog().show();
        } else {
            new AlertDialog.Builder(this).setTitle("No Network Connection")
                    .setMessage("This device does not currently have a network connection; please check your device's settings.")
                    .setNeutralButton("OK", null).show();
        }
    }

    /**
     * Starts the Azure token login with the same callback as password login; does nothing without
     * an active site.
     */
    public void azureLogin(String token)
    {
        Site siteInfo = Sites.getActiveSite();

        if (siteInfo == null) {
            return;
        }

        _activeTaskHandle = siteInfo.loginWithAzure(token, _loginCallback);

        // Show the progress dialog while connecting/authorizing
        initProgressDialog().show();
    }

    /**
     * Also called with a null view from the password field's done action. The account name is
     * trimmed but the password is sent exactly as typed.
     */
    public void onLoginButtonClick(View view)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            new AlertDialog.Builder(this).setTitle("No Network Connection")
                    .setMessage("This device does not currently have a network connection; please check your device's settings.")
                    .setNeutralButton("OK", null).show();
            return;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            Site siteInfo = Sites.getActiveSite();

            if (siteInfo == null) {
                return;
            }

            // The handle is kept so the request can be saved and found again if the activity is
            // recreated before it finishes.
            _activeTaskHandle = siteInfo.login(
                    _accountNameField.getText().toString().trim(),
                    _passwordField.getText().toString(),
                    _loginCallback);

            // Show the progress dialog while connecting/authorizing
            initProgressDialog().show();
        } else {
            new AlertDialog.Builder(this).setTitle("No Network Connection")
                    .setMessage("This device does not currently have a network connection; please check your device's settings.")
                    .setNeutralButton("OK", null).show();
        }
    }

    /**
     * Builds a new non-cancelable spinner dialog on each call and stores it in _progressDialog,
     * replacing any earlier one without dismissing it; callers show it and may replace the
     * "Logging in..." message.
     */
    private ProgressDialog initProgressDialog()
    {
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setMessage("Logging in...");
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.setCancelable(false);

        return _progressDialog;
    }

    @Override
    public void onBackPressed()
    {
        // On first run, back discards the active site and returns to short-code entry instead of
        // leaving the app; otherwise default back handling applies.
        if (SqueaksApplication.isFirstTime()) {
            Site site = Sites.getActiveSite();

            if (site != null) {
                Sites.deleteSite(site);
            }

            startActivity(new Intent(this, ShortCodeActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showNetworkSpinner()
    {
        if (_spinner != null) {
            _spinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideNetworkSpinner()
    {
        if (_spinner != null) {
            _spinner.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the raw EULA resource line by line, rejoining lines with '\n' so that non-empty text
     * always ends with a newline; returns null if reading fails.
     */
    private String getEULAText()
    {
        InputStream eulaISS = getResources().openRawResource(R.raw.eula);
        InputStreamReader eulaISR = new InputStreamReader(eulaISS);
        BufferedReader eulaReader = new BufferedReader(eulaISR);
        StringBuilder eulaStringBuilder = new StringBuilder();
        String eulaLine;

        try {
            while ((eulaLine = eulaReader.readLine()) != null) {
                eulaStringBuilder.append(eulaLine).append('\n');
            }
        } catch (IOException e) {
            Log.e("LoginActivity", "getEULAText: unable to read EULA", e);
            return null;
        } finally {
            try {
                eulaReader.close();
            } catch (IOException e) {
                Log.e("LoginActivity", "getEULAText: unable to close EULA", e);
            }
        }

        return eulaStringBuilder.toString();
    }

    /**
     * Creates a non-cancelable dialog and stores it in _eulaDialog, which the button handlers and
     * onRestart consult; the caller must show it. Agree dismisses it, sends the acknowledgment and
     * starts the same loading as a successful login; disagree dismisses both dialogs, clears the
     * password and logs the site out.
     */
    public AlertDialog initEULADialog()
    {
        final String eulaText = getEULAText();
        final View container = getLayoutInflater().inflate(R.layout.d_eula, null);

        TextView textEula = container.findViewById(R.id.de_text_eula);
        Button btnAgree = container.findViewById(R.id.de_button_agree);
        Button btnDisagree = container.findViewById(R.id.de_button_disagree);

        textEula.setText(eulaText);

        btnAgree.setOnClickListener(view -> {
            if (_eulaDialog != null) {
                _eulaDialog.dismiss();
            }

            Site siteInfo = Sites.getActiveSite();

            if (siteInfo != null) {
                // Loading starts right away rather than waiting for AckEULACallback to report the
                // acknowledgment's outcome.
                siteInfo.getCurrentUser().getPreferences().acknowledgeEULA(new AckEULACallback(LoginActivity.this));

                if (_progressDialog != null) {
                    _progressDialog.setMessage("Loading sources...");
                }

                siteInfo.fetchServerVersion(null);
                siteInfo.getSourceManager().addOnRefreshListener(_sourcesRefreshListener);
                siteInfo.getSourceManager().startRefresh();
                siteInfo.getMetricsManager().load();
                siteInfo.getMetricsManager().refresh();
            }
        });

        btnDisagree.setOnClickListener(view -> {
            if (_eulaDialog != null) {
                _eulaDialog.dismiss();
            }

            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }

            if (_passwordField != null) {
                _passwordField.setText("");
            }

            Site siteInfo = Sites.getActiveSite();

            if (siteInfo != null) {
                siteInfo.logout();
            }
        });

        _eulaDialog = new AlertDialog.Builder(this).setCancelable(false)
                .setView(container)
                .create();

        return _eulaDialog;
    }

    /**
     * Each instance stays in the static _instances list from construction until onSuccess or
     * onFailure removes it, so a pending callback remains reachable; if neither is ever called, it
     * stays in the list.
     */
    private static class AckEULACallback implements UserInfo.ChangePreferencesCallback
    {
        private static final List<AckEULACallback> _instances = new ArrayList<>();
        LoginActivity _parent;

        AckEULACallback(LoginActivity parent)
        {
            _parent = parent;

            _instances.add(this);
        }

        @Override
        public void onSuccess()
        {
            _instances.remove(this);
        }

        @Override
        public void onFailure()
        {
            _instances.remove(this);
        }
    }

}
