package com.soldanix.zapbuddy.components;

/**
 * The same settable result under the name some callers use: setResult(value) is set(value).
 */
public class AsyncResult2<T> extends SettableAsyncResult<T> {

    public void setResult(T result) {
        set(result);
    }
}
