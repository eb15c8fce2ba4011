/*
 * Creates three shared executors once, when the class loads. The first is a cached pool that grows
 * with demand, the second a fixed pool sized from the processor count, and the third a single
 * thread that runs tasks one at a time in submission order. Each pool names its threads with its
 * own prefix plus a counter.
 */
package com.soldanix.zapbuddy.AppUtilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    public static final ExecutorService unboundedExecutor;
    public static final ExecutorService boundedExecutor;
    public static final ExecutorService serialExecutor;

    static {
        unboundedExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("zapbuddy-unbounded"));
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // One fewer than the processor count, held between 2 and 4: 8 cores give 4, 4 give 3, and
        // 2 give 2.
        int nThreads = Math.max(2, Math.min(availableProcessors - 1, 4));
        boundedExecutor = Executors.newFixedThreadPool(nThreads, new NamedThreadFactory("zapbuddy-bounded"));
        serialExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("zapbuddy-serial"));
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String namePrefix;
        private final AtomicInteger counter;

        NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
            this.counter = new AtomicInteger();
        }

        @Override
        public Thread newThread(final Runnable r) {
            // Names run prefix-0, prefix-1 and so on, with a separate counter for each factory.
            return new Thread(r, namePrefix + '-' + counter.getAndIncrement());
        }
    }
}
