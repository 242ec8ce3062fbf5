package com.telnoria.squeaks.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.network.NetworkHelper;

import org.json.JSONObject;

/**
 * The login that the two add-site screens (SiteNewEditActivity, SiteNewEditFromURLActivity)
 * share. The site is only added, and made active, once the login succeeds. After that
 * SplashActivity runs the usual start checks (EULA, sources, main).
 */
abstract class SiteLoginActivity extends AppCompatActivity
{
    private ProgressDialog                              _progressDialog;
    /**
     * The site being logged in to; it is not in the site list until the login succeeds.
     */
    protected Site                                      _site;

    protected abstract EditText getUsernameField();

    protected abstract EditText getPasswordField();

    /**
     * Held in a field because Site keeps only a weak reference to it.
     */
    protected final NetworkHelper.SingleJsonCallback _loginCallback = new NetworkHelper.SingleJsonCallback()
    {
        @Override
        public void onSuccess(JSONObject result)
        {
            dismissProgressDialog();

            Sites.addSite(_site);
            Sites.setActiveSite(_site.getID());
            SqueaksApplication.userLoggedIn();

            Intent intent = new Intent(SiteLoginActivity.this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String d)
        {
            dismissProgressDialog();

            new AlertDialog.Builder(SiteLoginActivity.this).setTitle("Login Error")
                    .setNeutralButton("OK", null)
                    .setMessage(ShortCodeActivity.getFailMessage(failReason, d)).show();

            // Only the password is cleared; the other fields are kept for the retry.
            getPasswordField().setText("");
        }
    };

    /**
     * Logs in to _site with the account name and password fields.
     */
    protected void loginWithPassword()
    {
        // The account name is trimmed but the password is not, as in LoginActivity.
        _site.login(getUsernameField().getText().toString().trim(),
                getPasswordField().getText().toString(),
                _loginCallback);
    }

    /**
     * Shown before the request, so a failure reported at once still finds it to dismiss.
     */
    protected void showProgressDialog()
    {
        _progressDialog = new ProgressDialog(this);
        _progressDialog.setMessage("Logging in...");
        _progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progressDialog.setCancelable(false);
        _progressDialog.show();
    }

    protected void dismissProgressDialog()
    {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
    }
}
