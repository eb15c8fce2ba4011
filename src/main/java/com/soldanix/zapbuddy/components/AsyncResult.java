package com.soldanix.zapbuddy.components;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that arrives later. Callbacks run on the main thread, at once when the value is already
 * set, otherwise when setResult is called.
 */
public class AsyncResult<T> {

    private final List<AsyncCallback<T>> callbacks = new ArrayList<>();
    private boolean done;
    private T result;

    public void addCallback(AsyncCallback<T> callback) {
        synchronized (this) {
            if (!done) {
                callbacks.add(callback);
                return;
            }
        }
        deliver(callback, result);
    }

    public void setResult(T value) {
        List<AsyncCallback<T>> pending;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            result = value;
            pending = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (AsyncCallback<T> callback : pending) {
            deliver(callback, value);
        }
    }

    private static <T> void deliver(final AsyncCallback<T> callback, final T value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(value);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(value));
        }
    }
}
