/*
 * Callback contract for web requests: each method receives the request name, plus its result or
 * error text.
 */
package com.jalmebex.whitingturner.asynctask;

public interface WebServiceCallback {

    void onWSPreRequest(String requestName);

    void onWSRequestSuccessful(String requestName, String result);

    void onWSRequestError(String requestName, String errorMsg);

}
