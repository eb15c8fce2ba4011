package com.soldanix.zapbuddy.Calling;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A value handed from a callback thread to a thread that waits for it: get() blocks until set()
 * has been called once, or gives up after TIMEOUT_MS (a WebRTC step that never reports back).
 */
public class BlockingResult<T> {

    /** WebRTC's description and offer/answer steps report within milliseconds when they succeed. */
    public static final long TIMEOUT_MS = 5000;

    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T value;

    public void set(T value) {
        this.value = value;
        done.countDown();
    }

    /** @throws ExecutionException (caused by a TimeoutException) when nothing was set in time */
    public T get() throws InterruptedException, ExecutionException {
        if (!done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            throw new ExecutionException(new TimeoutException("No result after " + TIMEOUT_MS + " ms"));
        }
        return value;
    }
}
