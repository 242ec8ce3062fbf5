// Stand-in for MSAL's IAccount (com.microsoft.identity.client:msal; the sign-in service can't be reached here): only named as a type by the app.
package com.microsoft.identity.client;

public interface IAccount {
}
