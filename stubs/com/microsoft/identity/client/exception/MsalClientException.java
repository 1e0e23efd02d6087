// Stand-in for MSAL's com.microsoft.identity.client.exception.MsalClientException, written for this project.
package com.microsoft.identity.client.exception;

public class MsalClientException extends MsalException {

    public MsalClientException(String message) {
        super(message);
    }
}
