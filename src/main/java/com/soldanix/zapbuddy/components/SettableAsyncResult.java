package com.soldanix.zapbuddy.components;

import java.util.ArrayList;
import java.util.List;

/**
 * An AsyncResult completed by set(value): the listeners are called on the thread that sets it.
 * Only the first value counts.
 */
public class SettableAsyncResult<T> implements AsyncResult<T> {

    private final List<FutureListener<T>> listeners = new ArrayList<>();
    private boolean done;
    private T value;

    @Override
    public void addListener(FutureListener<T> listener) {
        synchronized (this) {
            if (!done) {
                listeners.add(listener);
                return;
            }
        }
        listener.onSuccess(value);
    }

    public void set(T result) {
        List<FutureListener<T>> waiting;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            value = result;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (FutureListener<T> listener : waiting) {
            listener.onSuccess(result);
        }
    }
}
