/*
 * Static entry points that return Glide's request manager for a context, activity, fragment or
 * view, cast to the app's GlideRequestManager so chained calls get its typed builders. Glide ties
 * each request's lifetime to the host passed in. Every cast throws ClassCastException unless Glide
 * is set up to create GlideRequestManager instances.
 */
package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    public static GlideRequestManager glideWith(Context context) {
        return (GlideRequestManager)Glide.with(context);
    }

    public static GlideRequestManager glideWith(FragmentActivity activity) {
        return (GlideRequestManager)Glide.with(activity);
    }

    public static GlideRequestManager glideWith(Fragment fragment) {
        return (GlideRequestManager)Glide.with(fragment);
    }

    public static GlideRequestManager glideWith(View view) {
        return (GlideRequestManager)Glide.with(view);
    }

    @Deprecated
    public static GlideRequestManager glideWith(android.app.Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }
}
