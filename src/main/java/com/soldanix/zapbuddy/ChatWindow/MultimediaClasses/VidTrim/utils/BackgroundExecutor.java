package com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.utils;

import com.soldanix.zapbuddy.AppUtilities.ThreadPools;

/**
 * Runs tasks off the UI thread, on the app's bounded pool.
 */
public final class BackgroundExecutor {

    public static void execute(Task task) {
        ThreadPools.boundedExecutor.execute(task);
    }

    /**
     * A unit of background work. The id and serial only name the task for its caller. A positive
     * delay in ms is waited out on the worker thread before execute() runs.
     */
    public static abstract class Task implements Runnable {
        private final long delay;

        public Task(String id, long delay, String serial) {
            this.delay = delay;
        }

        @Override
        public final void run() {
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    return;
                }
            }
            execute();
        }

        public abstract void execute();
    }
}
