package com.soldanix.zapbuddy.components;

/**
 * An AsyncResult completed by set(value): the listeners are called on the thread that sets it.
 * Only the first value counts.
 */
public class SettableAsyncResult<T> extends AsyncResult<T> {

    public void set(T result) {
        complete(result);
    }
}
