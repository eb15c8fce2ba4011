package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

/**
 * A request manager that hands out GlideRequestBuilder and stores options as GlideRequestOptions.
 */
public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(Glide glide, com.bumptech.glide.c.h lifecycle, com.bumptech.glide.c.m requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    public GlideRequestBuilder<Bitmap> f() {
        return (GlideRequestBuilder<Bitmap>)super.f();
    }

    public GlideRequestBuilder<com.bumptech.glide.load.d.e.c_2> g() {
        return (GlideRequestBuilder<com.bumptech.glide.load.d.e.c_2>) super.g();
    }

    public GlideRequestBuilder<Drawable> h() {
        return (GlideRequestBuilder<Drawable>)super.h();
    }

    /**
     * Loads produce Drawable builders, matching the cast.
     */
    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>)super.load(string);
    }

    public GlideRequestBuilder<Drawable> load(Uri uri) {
        return (GlideRequestBuilder<Drawable>)super.load(uri);
    }

    public GlideRequestBuilder<Drawable> load(File file) {
        return (GlideRequestBuilder<Drawable>)super.load(file);
    }

    public GlideRequestBuilder<Drawable> load(Integer integer) {
        return (GlideRequestBuilder<Drawable>)super.load(integer);
    }

    public GlideRequestBuilder<Drawable> load(byte[] model) {
        return (GlideRequestBuilder<Drawable>)super.load(model);
    }

    public GlideRequestBuilder<Drawable> load(Object model) {
        return (GlideRequestBuilder<Drawable>)super.load(model);
    }

    // Options of any other type are copied into this app's options type first.
    @Override
    protected void a(com.bumptech.glide.f.h requestOptions) {
        if (requestOptions instanceof GlideRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideRequestOptions().b(requestOptions));
        }
    }
}
