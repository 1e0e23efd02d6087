/*
 * Callback through which a background task hands back a filled list adapter or an error message.
 */
package com.jalmebex.whitingturner;

import android.widget.ArrayAdapter;

public interface TaskCompleted {
    void onTaskComplete(ArrayAdapter result);
    void onTaskError(String message);
}
