package com.telnoria.squeaks.ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.telnoria.squeaks.data.model.azure.AzureLoginManager;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.databinding.ASiteNeweditBinding;
import com.telnoria.squeaks.network.NetworkHelper;

import org.json.JSONObject;

/**
 * Adds a site by its site code: the code is looked up in the short-code directory as in
 * ShortCodeActivity, then the user logs in to the site that comes back, with an account name and
 * password or with a Microsoft account (AzureLoginManager, NEWSITECODE), as SiteLoginActivity
 * describes.
 */
public class SiteNewEditActivity extends SiteLoginActivity
{
    private ASiteNeweditBinding                         _binding;
    /**
     * The Microsoft bearer token to log in with once the code is looked up; null for a password
     * login.
     */
    private String                                      _bearerToken;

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
                loginWithPassword();
            }
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String d)
        {
            dismissProgressDialog();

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

    @Override
    protected EditText getUsernameField()
    {
        return _binding.aSitesNeFieldUsername;
    }

    @Override
    protected EditText getPasswordField()
    {
        return _binding.aSitesNeFieldPassword;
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
        showProgressDialog();

        ShortCodeActivity.lookUpSite(this, _binding.aSitesNeFieldCode.getText().toString(), _lookupCallback);
    }
}
