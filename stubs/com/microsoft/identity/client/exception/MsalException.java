// Stand-in for MSAL's com.microsoft.identity.client.exception.MsalException, written for this project.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {

    public MsalException(String message) {
        super(message);
    }
}
