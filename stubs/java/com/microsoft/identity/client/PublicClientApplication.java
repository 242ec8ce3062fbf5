// Stand-in for MSAL's PublicClientApplication (com.microsoft.identity.client:msal; the sign-in service can't be reached here). The raw config resource names the account that signs in,
// in its "account" field; acquireToken then succeeds at once, with the access token
// "msal-token-for:<account>", which the stub server maps to that user.
package com.microsoft.identity.client;

import android.app.Activity;
import android.content.Context;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PublicClientApplication implements IMultipleAccountPublicClientApplication {
    private final String mAccount;

    private PublicClientApplication(String account) {
        mAccount = account;
    }

    public static void createMultipleAccountPublicClientApplication(Context context, int configFileResourceId,
            IPublicClientApplication.IMultipleAccountApplicationCreatedListener listener) {
        String account;
        try (InputStream in = context.getResources().openRawResource(configFileResourceId)) {
            account = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("account");
        } catch (Exception e) {
            listener.onError(new MsalException("Unable to read the MSAL configuration.", e));
            return;
        }
        listener.onCreated(new PublicClientApplication(account));
    }

    @Override
    public void acquireToken(Activity activity, String[] scopes, AuthenticationCallback callback) {
        callback.onSuccess(() -> "msal-token-for:" + mAccount);
    }
}
