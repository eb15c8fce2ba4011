/*
 * Callbacks for an operation's start, integer progress updates and finish.
 */
package com.soldanix.zapbuddy.callbacks;

public interface ProgressCallback {
    void onStart();

    void onProgress(int progress);

    void onFinish();
}
