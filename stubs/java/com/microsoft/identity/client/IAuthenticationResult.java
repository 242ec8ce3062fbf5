// Stand-in for MSAL's IAuthenticationResult (com.microsoft.identity.client:msal; the sign-in service can't be reached here).
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();
}
