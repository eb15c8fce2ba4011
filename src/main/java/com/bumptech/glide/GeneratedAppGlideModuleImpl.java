package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.soldanix.zapbuddy.AppUtilities.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide's annotation processor writes for an app with its own request API
 * (AppUtilities.GlideRequestManager/GlideRequestBuilder/GlideRequestOptions). Glide finds it by
 * name, and its factory makes Glide.with(...) hand out the GlideRequestManager that GlideHelper
 * casts to.
 */
public final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequestManager::new;
    }
}
