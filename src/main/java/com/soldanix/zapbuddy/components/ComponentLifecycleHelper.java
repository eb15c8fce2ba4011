package com.soldanix.zapbuddy.components;

import android.app.Activity;

import com.soldanix.zapbuddy.theme.ThemeUtils;

/**
 * Keeps a screen in the theme the user picked: it notes the theme when the screen is built, and
 * resume() recreates the screen if the theme was changed meanwhile (as theme.ActivityLifecycleHelper
 * does for screens that call it before super.onCreate).
 */
public class ComponentLifecycleHelper {

    private Activity activity;
    private boolean darkTheme;

    public ComponentLifecycleHelper(Activity activity) {
        this.activity = activity;
        this.darkTheme = ThemeUtils.isDarkTheme();
    }

    public void resume() {
        if (activity != null && darkTheme != ThemeUtils.isDarkTheme()) {
            activity.recreate();
        }
    }

    /** Nothing runs while the screen is paused. */
    public void pause() {
    }

    public void destroy() {
        activity = null;
    }
}
