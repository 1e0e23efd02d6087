// Stand-in for MSAL's com.microsoft.identity.client.IAuthenticationResult, written for this project.
package com.microsoft.identity.client;

import java.util.Date;

public interface IAuthenticationResult {

    String getAccessToken();

    Date getExpiresOn();

    IAccount getAccount();
}
