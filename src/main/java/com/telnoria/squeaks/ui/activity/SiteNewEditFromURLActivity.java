package com.telnoria.squeaks.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.azure.AzureLoginManager;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.databinding.ASiteNeweditHostBinding;
import com.telnoria.squeaks.network.NetworkHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a site by its address: the address is used as both the local and the remote endpoint,
 * and the site gets a new id. The site is only added, and made active, once the user has logged
 * in to it with an account name and password or with a Microsoft account (AzureLoginManager,
 * NEWSITEURL). After that SplashActivity runs the usual start checks (EULA, sources, main).
 */
public class SiteNewEditFromURLActivity extends AppCompatActivity
{
    private ASiteNeweditHostBinding                     _binding;
    private ProgressDialog                              _progressDialog;
    /**
     * The site being logged in to; it is not in the site list until the login succeeds.
     */
    private Site                                        _site;

    /**
     * Held in a field because Site keeps only a weak reference to it.
     */
    private NetworkHelper.SingleJsonCallback _loginCallback = new NetworkHelper.SingleJsonCallback()
    {
        @Override
        public void onSuccess(JSONObject result)
        {
            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }

            Sites.addSite(_site);
            Sites.setActiveSite(_site.getID());
            SqueaksApplication.userLoggedIn();

            Intent intent = new Intent(SiteNewEditFromURLActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String d)
        {
            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }

            new AlertDialog.Builder(SiteNewEditFromURLActivity.this).setTitle("Login Error")
                    .setNeutralButton("OK", null)
                    .setMessage(ShortCodeActivity.getFailMessage(failReason, d)).show();

            // Only the password is cleared; the other fields are kept for the retry.
            _binding.aSitesNeFieldPassword.setText("");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _binding = ASiteNeweditHostBinding.inflate(getLayoutInflater());
        setContentView(_binding.getRoot());

        _binding.aSitesNeTextTitle.setText("Add Site");
        _binding.aSitesNeButtonBack.setOnClickListener(v -> finish());
        _binding.aSitesNeButtonSave.setOnClickListener(v -> onSaveButtonClick());
        _binding.aSitesButtonAzure.setOnClickListener(v -> AzureLoginManager.callGraphAPIInteractively());

        AzureLoginManager.initialize(this, this);
    }

    private void onSaveButtonClick()
    {
        if (!createSite()) {
            return;
        }

        // Shown before the request, so a failure reported at once still finds it to dismiss.
        initProgressDialog().show();

        // The account name is trimmed but the password is not, as in LoginActivity.
        _site.login(_binding.aSitesNeFieldUsername.getText().toString().trim(),
                _binding.aSitesNeFieldPassword.getText().toString(),
                _loginCallback);
    }

    /**
     * Called by AzureLoginManager with "Bearer " and the Microsoft access token.
     */
    public void azureLogin(String bearerToken)
    {
        if (!createSite()) {
            return;
        }

        initProgressDialog().show();

        _site.loginWithAzure(bearerToken, _loginCallback);
    }

    /**
     * Makes a new site from the name and address fields. An address that is not a URL is reported
     * as a failure, before any site is made, and false is returned.
     */
    private boolean createSite()
    {
        String address = _binding.aSitesNeFieldHostname.getText().toString().trim();
        JSONObject json = new JSONObject();

        try {
            new URL(address);
        } catch (MalformedURLException e) {
            _loginCallback.onFail(NetworkHelper.FailReason.MALFORMED_URL, "The site address '" + address + "' is not valid.");
            return false;
        }

        try {
            json.put("id", UUID.randomUUID().toString());
            json.put("friendlyName", _binding.aSitesNeFieldName.getText().toString().trim());
            json.put("localEndpointUrl", address);
            json.put("remoteEndpointUrl", address);
        } catch (JSONException jex) {
            Log.e("SiteNewEditFromURL", jex.getMessage(), jex);
        }

        _site = new Site(json);

        return true;
    }

    private ProgressDialog initProgressDialog()
    {
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setMessage("Logging in...");
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.setCancelable(false);

        return _progressDialog;
    }
}
