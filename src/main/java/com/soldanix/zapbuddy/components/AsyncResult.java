package com.soldanix.zapbuddy.components;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * A value that arrives later. Listeners are called on the thread that sets the value; callbacks run
 * on the main thread. Either is called at once when the value is already set. Only the first value
 * counts. A failed result (fail) reaches only the listeners.
 */
public class AsyncResult<T> {

    private final List<FutureListener<T>> listeners = new ArrayList<>();
    private final List<AsyncCallback<T>> callbacks = new ArrayList<>();
    private boolean done;
    private T value;
    private ExecutionException failure;

    public interface FutureListener<T> {
        void onSuccess(T result);

        void onFailure(ExecutionException exception);
    }

    public void addListener(FutureListener<T> listener) {
        synchronized (this) {
            if (!done) {
                listeners.add(listener);
                return;
            }
        }
        if (failure != null) {
            listener.onFailure(failure);
        } else {
            listener.onSuccess(value);
        }
    }

    public void addCallback(AsyncCallback<T> callback) {
        synchronized (this) {
            if (!done) {
                callbacks.add(callback);
                return;
            }
        }
        if (failure == null) {
            deliver(callback, value);
        }
    }

    public void setResult(T result) {
        complete(result);
    }

    protected void complete(T result) {
        List<FutureListener<T>> waiting;
        List<AsyncCallback<T>> pending;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            value = result;
            waiting = new ArrayList<>(listeners);
            pending = new ArrayList<>(callbacks);
            listeners.clear();
            callbacks.clear();
        }
        for (FutureListener<T> listener : waiting) {
            listener.onSuccess(result);
        }
        for (AsyncCallback<T> callback : pending) {
            deliver(callback, result);
        }
    }

    /** Ends the result with an error: listeners get onFailure, callbacks get nothing. */
    protected void fail(ExecutionException exception) {
        List<FutureListener<T>> waiting;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            failure = exception;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
            callbacks.clear();
        }
        for (FutureListener<T> listener : waiting) {
            listener.onFailure(exception);
        }
    }

    private static <T> void deliver(final AsyncCallback<T> callback, final T result) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onResult(result);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
        }
    }
}
