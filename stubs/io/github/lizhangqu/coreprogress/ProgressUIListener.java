// Stand-in for CoreProgress (io.github.lizhangqu.coreprogress): a small working replacement; the progress callbacks, delivered on the main thread; not the real library.
package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;

public abstract class ProgressUIListener {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void onUIProgressStart(long totalBytes) {
    }

    /** percent runs from 0 to 1 (0 while the total is unknown); speed is in bytes per second. */
    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onUIProgressFinish() {
    }

    final void dispatchStart(final long totalBytes) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressStart(totalBytes);
            }
        });
    }

    final void dispatchChanged(final long numBytes, final long totalBytes, final float percent, final float speed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressChanged(numBytes, totalBytes, percent, speed);
            }
        });
    }

    final void dispatchFinish() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressFinish();
            }
        });
    }
}
