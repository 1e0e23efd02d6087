// Stand-in for MSAL's com.microsoft.identity.client.exception.MsalUiRequiredException, written for this project.
package com.microsoft.identity.client.exception;

public class MsalUiRequiredException extends MsalException {

    public MsalUiRequiredException(String message) {
        super(message);
    }
}
