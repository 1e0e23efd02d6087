// Stand-in for MSAL's com.microsoft.identity.client.IAccount, written for this project.
package com.microsoft.identity.client;

public interface IAccount {

    String getUsername();
}
