/*
 * Holds the state for an interactive Microsoft sign-in through the MSAL multiple-account client,
 * shared by three screens. Each initialize overload stores the calling screen and context in
 * static fields and sets the login type. It also registers a destroy observer and starts building
 * the client asynchronously from the raw auth config. callGraphAPIInteractively does nothing until
 * that client exists; it then picks the screen that matches the current login type and requests a
 * user.read token from it. On success the callback prefixes the token with "Bearer " and passes it
 * to that same screen's azureLogin. Because all state is static, the most recent initialize call
 * decides which screen hosts the sign-in and receives the token.
 */
package com.telnoria.squeaks.data.model.azure;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.activity.LoginActivity;
import com.telnoria.squeaks.ui.activity.SiteNewEditActivity;
import com.telnoria.squeaks.ui.activity.SiteNewEditFromURLActivity;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import java.util.List;

public class AzureLoginManager {
    private static final String TAG = AzureLoginManager.class.getSimpleName();

    /* Azure AD v2 Configs */
    private final static String[] SCOPES = {"user.read"};

    /**
     * Static references to the screens and context, kept so the asynchronous MSAL callbacks can
     * reach them later; releaseOnDestroy nulls each one when its activity is destroyed.
     */
    private static LoginActivity _activity;
    private static SiteNewEditActivity _codeactivity;
    private static SiteNewEditFromURLActivity _urlactivity;
    private static Context _context;
    /**
     * Null until the asynchronous creation in initialize reports onCreated, so a sign-in request
     * made before then returns without doing anything.
     */
    private static IMultipleAccountPublicClientApplication mMultipleAccountApp;
    private static List<IAccount> accountList;
    /**
     * Selects which of the three activity fields the request and its result are routed through;
     * every initialize overwrites it.
     */
    private static LoginType _loginType;

    /**
     * Each value carries a fixed integer code: LOGIN is 0, NEWSITECODE is 1 and NEWSITEURL is 2.
     */
    public enum LoginType {
        LOGIN(0),
        NEWSITECODE(1),
        NEWSITEURL(2);

        private int _value;
        public int getValue() { return _value; }

        LoginType(int Value) {
            this._value = Value;
        }
    }

    /**
     * Replaces the shared context and login type, so calling this after another overload redirects
     * later sign-ins to the login screen; every call also builds a new client that replaces the
     * stored one when it is ready.
     */
    public static void initialize(Context context, final LoginActivity activity) {
        _context = context;
        _activity = activity;
        _loginType = LoginType.LOGIN;
        // The observer is attached before the asynchronous creation starts, so the activity
        // references are released on destroy even if creation is still pending.
        releaseOnDestroy(activity);

        PublicClientApplication.createMultipleAccountPublicClientApplication(_context,
                R.raw.auth_config_multiple_account, new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(IMultipleAccountPublicClientApplication application) {
                        mMultipleAccountApp = application;
                    }

                    @Override
                    public void onError(MsalException exception) {
                        // The context may already have been released by the destroy observer, so
                        // no dialog is attempted without one.
                        if (_context == null) return;
                        new AlertDialog.Builder(_context)
                                .setTitle("Login Error")
                                .setNeutralButton("OK", null)
                                .setMessage("Unable to communicate with Microsoft. " )
                                .show();
                    }
                });
    }



    /**
     * Same sequence as the login overload, but the result is routed to the URL-based new-site
     * screen.
     */
    public static void initialize(Context context, final SiteNewEditFromURLActivity activity) {
        _context = context;
        _urlactivity = activity;
        _loginType = LoginType.NEWSITEURL;
        releaseOnDestroy(activity);

        PublicClientApplication.createMultipleAccountPublicClientApplication(_context,
                R.raw.auth_config_multiple_account, new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(IMultipleAccountPublicClientApplication application) {
                        mMultipleAccountApp = application;
                    }

                    @Override
                    public void onError(MsalException exception) {
                        if (_context == null) return;
                        new AlertDialog.Builder(_context)
                                .setTitle("Login Error")
                                .setNeutralButton("OK", null)
                                .setMessage("Unable to communicate with Microsoft. " )
                                .show();
                    }
                });
    }


    /**
     * Same sequence as the login overload, but the result is routed to the code-based new-site
     * screen.
     */
    public static void initialize(Context context, final SiteNewEditActivity activity) {
        _context = context;
        _codeactivity = activity;
        _loginType = LoginType.NEWSITECODE;
        releaseOnDestroy(activity);

        PublicClientApplication.createMultipleAccountPublicClientApplication(_context,
                R.raw.auth_config_multiple_account, new IPublicClientApplication.IMultipleAccountApplicationCreatedListener() {
                    @Override
                    public void onCreated(IMultipleAccountPublicClientApplication application) {
                        mMultipleAccountApp = application;
                    }

                    @Override
                    public void onError(MsalException exception) {
                        if (_context == null) return;
                        new AlertDialog.Builder(_context)
                                .setTitle("Login Error")
                                .setNeutralButton("OK", null)
                                .setMessage("Unable to communicate with Microsoft. " )
                                .show();
                    }
                });
    }



    /**
     * Calls acquireToken() interactively so it gets a token from user input
     */
    public static void callGraphAPIInteractively() {

        if (mMultipleAccountApp == null) {
            return;
        }

        AppCompatActivity currentActivity;
        // Chooses the hosting activity from the login type; only the field set by the matching
        // initialize overload is meant to be used.
        switch (_loginType)
        {
            case LOGIN:
                currentActivity = _activity;
                break;
            case NEWSITEURL:
                currentActivity = _urlactivity;
                break;

            case NEWSITECODE:
                currentActivity = _codeactivity;
                break;
            default:
                currentActivity = _codeactivity;
                break;
        }

        // The chosen screen can be null if it was destroyed after initialize, and in that case no
        // sign-in UI is launched.
        if (currentActivity == null) {
            return;
        }

        // Starts the interactive MSAL flow hosted by the chosen activity, with the outcome
        // delivered to the callback built below.
        mMultipleAccountApp.acquireToken(
                currentActivity,
                SCOPES,
                getAuthInteractiveCallback()
        );
    }

    /**
     * Callback used for interactive request. On success the bearer token
     * is handed to the activity that started the login.
     */
    private static AuthenticationCallback getAuthInteractiveCallback() {
        return new AuthenticationCallback() {

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                /* Successfully got a token */

                String accessToken = "Bearer " + authenticationResult.getAccessToken();
                // Routing uses the login type in force when the result arrives, not when the
                // request was made, so an initialize call in between sends the token to the newer
                // screen. For example, an access token "abc" is delivered as "Bearer abc".
                switch (_loginType)
                {
                    case LOGIN:
                        // Each branch skips delivery if its screen was destroyed while the sign-in
                        // UI was open.
                        if (_activity != null) _activity.azureLogin(accessToken);
                        break;
                    case NEWSITEURL:
                        if (_urlactivity != null) _urlactivity.azureLogin(accessToken);
                        break;
                    case NEWSITECODE:
                        if (_codeactivity != null) _codeactivity.azureLogin(accessToken);
                        break;
                    default:
                        if (_codeactivity != null) _codeactivity.azureLogin(accessToken);
                        break;
                }


            }

            @Override
            public void onError(MsalException exception) {
                /* Failed to acquireToken */
                if (_context == null) return;
                // Every token failure shows the same generic dialog, and the exception's details
                // are not shown.
                new AlertDialog.Builder(_context)
                        .setTitle("Login Error")
                        .setNeutralButton("OK", null)
                        .setMessage("Unable to communicate with Microsoft. " )
                        .show();
            }

            // A cancellation is only logged, and no screen is told about it.
            @Override
            public void onCancel() {
                /* User canceled the authentication */
                Log.d(TAG, "User cancelled login.");
            }
        };
    }

    /**
     * Matches by identity, so only fields that still point at this activity are cleared; a screen
     * registered later keeps its reference. The observer removes itself after the first destroy
     * event.
     */
    private static void releaseOnDestroy(final AppCompatActivity activity) {
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event != Lifecycle.Event.ON_DESTROY) return;
                if (_activity == activity) _activity = null;
                if (_urlactivity == activity) _urlactivity = null;
                if (_codeactivity == activity) _codeactivity = null;
                // The context is cleared only when the caller passed the activity itself as the
                // context; any other context stays stored.
                if (_context == activity) _context = null;
                source.getLifecycle().removeObserver(this);
            }
        });
    }




}
