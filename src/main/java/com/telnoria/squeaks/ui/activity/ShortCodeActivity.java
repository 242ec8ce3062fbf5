package com.telnoria.squeaks.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.databinding.AShortcodeBinding;
import com.telnoria.squeaks.databinding.DSiteTypeSelectBinding;
import com.telnoria.squeaks.network.NetworkHelper;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Site code entry, shown when there is no site. A code is looked up in the short-code directory
 * (the string resource shortcode_directory_url followed by the code); the site record that comes
 * back is added, made active, and the user is sent to LoginActivity. "Manual" opens the site type
 * choice (site code and credentials, or site address).
 */
public class ShortCodeActivity extends AppCompatActivity
{
    private AShortcodeBinding                           _binding;
    private ProgressDialog                              _progressDialog;

    /**
     * Held in a field because NetworkHelper keeps only a weak reference to it.
     */
    private NetworkHelper.SingleJsonCallback _lookupCallback = new NetworkHelper.SingleJsonCallback()
    {
        @Override
        public void onSuccess(JSONObject result)
        {
            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }

            Site site = new Site(result);
            Sites.addSite(site);
            Sites.setActiveSite(site.getID());

            startActivity(new Intent(ShortCodeActivity.this, LoginActivity.class));
            finish();
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String d)
        {
            if (_progressDialog != null) {
                _progressDialog.dismiss();
            }

            new AlertDialog.Builder(ShortCodeActivity.this).setTitle("Site Code Error")
                    .setNeutralButton("OK", null)
                    .setMessage(getLookupFailMessage(failReason, d)).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _binding = AShortcodeBinding.inflate(getLayoutInflater());
        setContentView(_binding.getRoot());

        // Done on the code field submits it as if Submit were pressed.
        _binding.ascEditShortcode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onSubmitButtonClick();

                return true;
            }

            return false;
        });

        _binding.ascButtonSubmit.setOnClickListener(v -> onSubmitButtonClick());
        _binding.ascButtonManual.setOnClickListener(v -> showSiteTypeSelectDialog(this));
    }

    private void onSubmitButtonClick()
    {
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setMessage("Looking up site code...");
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.setCancelable(false);
        _progressDialog.show();

        lookUpSite(this, _binding.ascEditShortcode.getText().toString(), _lookupCallback);
    }

    /**
     * GETs the site record for a site code from the short-code directory. The callback is held
     * weakly by NetworkHelper, so the caller must keep it.
     */
    static void lookUpSite(Context context, String code, NetworkHelper.SingleJsonCallback callback)
    {
        URL url;

        try {
            url = new URL(context.getString(R.string.shortcode_directory_url) + Uri.encode(code.trim()));
        } catch (MalformedURLException e) {
            callback.onFail(NetworkHelper.FailReason.MALFORMED_URL, e.getMessage());
            return;
        }

        NetworkHelper.getJsonFromExternal(url, callback, null);
    }

    /**
     * The message for a failed directory lookup. The lookup sends no credentials, so NOT_FOUND and
     * NOT_AUTHORIZED (an empty code names the directory itself) both mean the code was not found.
     */
    static String getLookupFailMessage(NetworkHelper.FailReason failReason, String d)
    {
        if (failReason == NetworkHelper.FailReason.NOT_FOUND || failReason == NetworkHelper.FailReason.NOT_AUTHORIZED) {
            return "No site was found for this site code, please try again.";
        }

        return getFailMessage(failReason, d);
    }

    /**
     * The same messages LoginActivity shows for each failure reason.
     */
    static String getFailMessage(NetworkHelper.FailReason failReason, String d)
    {
        switch (failReason) {
            case NOT_AUTHORIZED:
                return "Incorrect email address or password, please try again.";

            case NO_NETWORK_CONNECTION:
                return "Unable to connect to the Squeaks server; no connection is available.";

            case TIMEOUT:
                return "Unable to connect to the Squeaks server; connection timed out";

            case NOT_FOUND:
                return "Unable to connect to the Squeaks server; Squeaks server not found.";

            case REFUSED:
                return "Unable to connect to the Squeaks server; connection was refused.";

            default:
                return "Unable to connect to the Squeaks server. " + d;
        }
    }

    /**
     * The site type choice: a site code (SiteNewEditActivity) or a site address
     * (SiteNewEditFromURLActivity).
     */
    static void showSiteTypeSelectDialog(Activity activity)
    {
        DSiteTypeSelectBinding binding = DSiteTypeSelectBinding.inflate(activity.getLayoutInflater());

        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Add Site")
                .setView(binding.getRoot())
                .setNegativeButton("Cancel", null)
                .create();

        binding.dstsLayoutCode.setOnClickListener(v -> {
            dialog.dismiss();
            activity.startActivity(new Intent(activity, SiteNewEditActivity.class));
        });

        binding.dstsLayoutUrl.setOnClickListener(v -> {
            dialog.dismiss();
            activity.startActivity(new Intent(activity, SiteNewEditFromURLActivity.class));
        });

        dialog.show();
    }
}
