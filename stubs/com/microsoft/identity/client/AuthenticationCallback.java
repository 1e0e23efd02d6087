// Stand-in for MSAL's com.microsoft.identity.client.AuthenticationCallback, written for this project.
package com.microsoft.identity.client;

public interface AuthenticationCallback extends SilentAuthenticationCallback {

    void onCancel();
}
