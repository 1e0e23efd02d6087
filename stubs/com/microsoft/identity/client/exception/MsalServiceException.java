// Stand-in for MSAL's com.microsoft.identity.client.exception.MsalServiceException, written for this project.
package com.microsoft.identity.client.exception;

public class MsalServiceException extends MsalException {

    public MsalServiceException(String message) {
        super(message);
    }
}
