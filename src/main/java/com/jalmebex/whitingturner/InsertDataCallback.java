package com.jalmebex.whitingturner;

/**
 * Told by a Sync* task once it has written its data, so that the next step can start.
 */
public interface InsertDataCallback {

    void insertDataFinish();
}
