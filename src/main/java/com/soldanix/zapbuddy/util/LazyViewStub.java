package com.soldanix.zapbuddy.util;

import android.view.View;
import android.view.ViewStub;

/**
 * Holds a ViewStub and inflates it on the first get(), so a view that is rarely needed (a video
 * player) is only built when it is used.
 */
public class LazyViewStub<T extends View> {

    private ViewStub stub;
    private T view;

    public LazyViewStub(ViewStub stub) {
        this.stub = stub;
    }

    @SuppressWarnings("unchecked")
    public synchronized T get() {
        if (view == null) {
            view = (T) stub.inflate();
            stub = null;
        }
        return view;
    }

    public synchronized boolean isInflated() {
        return view != null;
    }

    public boolean resolved() {
        return isInflated();
    }
}
