// Stand-in for MSAL's MsalException (com.microsoft.identity.client:msal; the sign-in service can't be reached here).
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    public MsalException(String message, Throwable cause) {
        super(message, cause);
    }
}
