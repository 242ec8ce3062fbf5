// Stand-in for MSAL's AuthenticationCallback (com.microsoft.identity.client:msal; the sign-in service can't be reached here).
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface AuthenticationCallback {
    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);

    void onCancel();
}
