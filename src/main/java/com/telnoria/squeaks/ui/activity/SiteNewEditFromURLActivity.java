package com.telnoria.squeaks.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.telnoria.squeaks.data.model.azure.AzureLoginManager;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.databinding.ASiteNeweditHostBinding;
import com.telnoria.squeaks.network.NetworkHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a site by its address: the address is used as both the local and the remote endpoint,
 * and the site gets a new id. The user logs in to it with an account name and password or with a
 * Microsoft account (AzureLoginManager, NEWSITEURL), as SiteLoginActivity describes.
 */
public class SiteNewEditFromURLActivity extends SiteLoginActivity
{
    private ASiteNeweditHostBinding                     _binding;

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
        if (!createSite()) {
            return;
        }

        showProgressDialog();
        loginWithPassword();
    }

    /**
     * Called by AzureLoginManager with "Bearer " and the Microsoft access token.
     */
    public void azureLogin(String bearerToken)
    {
        if (!createSite()) {
            return;
        }

        showProgressDialog();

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
}
