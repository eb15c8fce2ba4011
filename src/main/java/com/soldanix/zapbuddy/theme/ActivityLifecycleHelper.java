package com.soldanix.zapbuddy.theme;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * Keeps a screen in the theme the user picked: called before super.onCreate it sets the screen's
 * night mode (dark or light), and in onResume it recreates the screen if the theme was changed
 * meanwhile.
 */
public class ActivityLifecycleHelper {

    private boolean darkTheme;

    public void onActivityCreate(AppCompatActivity activity) {
        darkTheme = ThemeUtils.isDarkTheme();
        activity.getDelegate().setLocalNightMode(darkTheme
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    public void onActivityCreated(AppCompatActivity activity) {
        onActivityCreate(activity);
    }

    public void onActivityResume(AppCompatActivity activity) {
        if (darkTheme != ThemeUtils.isDarkTheme()) {
            activity.recreate();
        }
    }

    public void onActivityResumed(AppCompatActivity activity) {
        onActivityResume(activity);
    }

    public void onCreate(AppCompatActivity activity) {
        onActivityCreate(activity);
    }

    public void applyOnCreate(AppCompatActivity activity) {
        onActivityCreate(activity);
    }

    public void onResume(AppCompatActivity activity) {
        onActivityResume(activity);
    }

    public void applyOnResume(AppCompatActivity activity) {
        onActivityResume(activity);
    }

    public void attach(AppCompatActivity activity) {
        onActivityCreate(activity);
    }

    public void resume(AppCompatActivity activity) {
        onActivityResume(activity);
    }

    public void onCreated(AppCompatActivity activity) {
        onActivityCreate(activity);
    }

    public void onResumed(AppCompatActivity activity) {
        onActivityResume(activity);
    }
}
