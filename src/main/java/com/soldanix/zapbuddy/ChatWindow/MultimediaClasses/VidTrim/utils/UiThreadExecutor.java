package com.soldanix.zapbuddy.ChatWindow.MultimediaClasses.VidTrim.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the UI thread.
 */
public final class UiThreadExecutor {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Posts the runnable to the main looper after delay ms. The id names the task for its caller.
     */
    public static void runTask(String id, Runnable runnable, long delay) {
        HANDLER.postDelayed(runnable, delay);
    }
}
