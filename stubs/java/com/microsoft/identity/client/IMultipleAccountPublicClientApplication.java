// Stand-in for MSAL's IMultipleAccountPublicClientApplication (com.microsoft.identity.client:msal; the sign-in service can't be reached here).
package com.microsoft.identity.client;

public interface IMultipleAccountPublicClientApplication extends IPublicClientApplication {
}
