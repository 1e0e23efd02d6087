package com.jalmebex.whitingturner;

/**
 * Runs a sync when a list is pulled to refresh.
 */
public interface IRefreshCallback {

    void PullToRefresh();
}
