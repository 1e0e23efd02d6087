// Stand-in for MSAL's com.microsoft.identity.client.Prompt, written for this project.
package com.microsoft.identity.client;

public enum Prompt {
    LOGIN
}
