package com.soldanix.zapbuddy.components;

/**
 * Receives the value of an AsyncResult once it is set.
 */
public interface AsyncCallback<T> {
    void onResult(T result);
}
