package com.soldanix.zapbuddy.Calling;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * A value handed from a callback thread to a thread that waits for it: get() blocks until set()
 * has been called once.
 */
public class BlockingResult<T> {

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T value;

    public void set(T value) {
        this.value = value;
        done.countDown();
    }

    public T get() throws InterruptedException, ExecutionException {
        done.await();
        return value;
    }
}
