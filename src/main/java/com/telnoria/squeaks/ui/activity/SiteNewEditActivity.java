package com.telnoria.squeaks.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.azure.AzureLoginManager;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.databinding.ASiteNeweditBinding;
import com.telnoria.squeaks.network.NetworkHelper;

import org.json.JSONObject;

/**
 * Adds a site by its site code: the code is looked up in the short-code directory as in
 * ShortCodeActivity, then the user logs in to the site that comes back, with an account name and
 * password or with a Microsoft account (AzureLoginManager, NEWSITECODE). The site is only added,
 * and made active, once the login succeeds. After that SplashActivity runs the usual start checks
 * (EULA, sources, main).
 */
public class SiteNewEditActivity extends AppCompatActivity
{
    private ASiteNeweditBinding                         _binding;
    private ProgressDialog                              _progressDialog;
    /**
     * The site being logged in to; it is not in the site list until the login succeeds.
     */
    private Site                                        _site;
    /**
     * The Microsoft bearer token to log in with once the code is looked up; null for a password
     * login.
     */
    private String                                      _bearerToken;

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

            Intent intent = new Intent(SiteNewEditActivity.this, SplashActivity.class);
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

            new AlertDialog.Builder(SiteNewEditActivity.this).setTitle("Login Error")
                    .setNeutralButton("OK", null)
                    .setMessage(ShortCodeActivity.getFailMessage(failReason, d)).show();

            // Only the password is cleared; the other fields are kept for the retry.
            _binding.aSitesNeFieldPassword.setText("");
        }
    };

    /**
     * Held in a field because NetworkHelper keeps only a weak reference to it.
     */
    private NetworkHelper.SingleJsonCallback _lookupCallback = new NetworkHelper.SingleJsonCallback()
    {
        @Override
        public void onSuccess(JSONObject result)
        {
            _site = new Site(result);

            if (_bearerToken != null) {
                _site.loginWithAzure(_bearerToken, _loginCallback);
            } else {
                // The account name is trimmed but the password is not, as in LoginActivity.
                _site.login(_binding.aSitesNeFieldUsername.getText().toString().trim(),
                        _binding.aSitesNeFieldPassword.getText().toString(),
                        _loginCallback);
            }
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String d)
        {
            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }

            new AlertDialog.Builder(SiteNewEditActivity.this).setTitle("Site Code Error")
                    .setNeutralButton("OK", null)
                    .setMessage(ShortCodeActivity.getLookupFailMessage(failReason, d)).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _binding = ASiteNeweditBinding.inflate(getLayoutInflater());
        setContentView(_binding.getRoot());

        _binding.aSitesNeTextTitle.setText("Add Site");
        _binding.aSitesNeButtonBack.setOnClickListener(v -> finish());
        _binding.aSitesNeButtonSave.setOnClickListener(v -> onSaveButtonClick());
        _binding.aSitesNeButtonAzure.setOnClickListener(v -> AzureLoginManager.callGraphAPIInteractively());

        AzureLoginManager.initialize(this, this);
    }

    private void onSaveButtonClick()
    {
        _bearerToken = null;
        lookUpSite();
    }

    /**
     * Called by AzureLoginManager with "Bearer " and the Microsoft access token.
     */
    public void azureLogin(String bearerToken)
    {
        _bearerToken = bearerToken;
        lookUpSite();
    }

    /**
     * Looks the code up; _lookupCallback then logs in to the site that comes back.
     */
    private void lookUpSite()
    {
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setMessage("Logging in...");
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.setCancelable(false);
        _progressDialog.show();

        ShortCodeActivity.lookUpSite(this, _binding.aSitesNeFieldCode.getText().toString(), _lookupCallback);
    }
}
