package com.soldanix.zapbuddy.components;

import java.util.concurrent.ExecutionException;

/**
 * A value that arrives later. A listener added after the value arrived is called at once.
 */
public interface AsyncResult<T> {

    void addListener(FutureListener<T> listener);

    interface FutureListener<T> {
        void onSuccess(T result);

        void onFailure(ExecutionException exception);
    }
}
