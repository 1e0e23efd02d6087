// Stand-in for MSAL's com.microsoft.identity.client.SilentAuthenticationCallback, written for this project.
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

public interface SilentAuthenticationCallback {

    void onSuccess(IAuthenticationResult authenticationResult);

    void onError(MsalException exception);
}
