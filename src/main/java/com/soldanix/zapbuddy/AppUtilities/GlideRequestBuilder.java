/*
 * Extends Glide's request builder so every chained option and load call returns
 * GlideRequestBuilder instead of the base type. Each override calls the superclass method and
 * casts its result back; the cast relies on the superclass returning this builder or a copy of the
 * same runtime class. Instances are created by GlideRequestManager.as, which is why the
 * constructor is package-private.
 */
package com.soldanix.zapbuddy.AppUtilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * The transcode class fixes the type of resource the finished request delivers, for example
     * Drawable or Bitmap.
     */
    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Glide accepts only values from 0 to 1; 0.5 requests an image half the size of the target in
     * each dimension.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    public GlideRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean value) {
        // The cast uses the raw type, so the compiler gives an unchecked warning instead of
        // proving the type argument; the same pattern repeats in the methods below.
        return (GlideRequestBuilder)super.useUnlimitedSourceGeneratorsPool(value);
    }

    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequestBuilder)super.diskCacheStrategy(strategy);
    }

    public GlideRequestBuilder<TranscodeType> priority(Priority priority) {
        return (GlideRequestBuilder)super.priority(priority);
    }

    public GlideRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (GlideRequestBuilder)super.placeholder(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> error(int resourceId) {
        return (GlideRequestBuilder)super.error(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        return (GlideRequestBuilder)super.skipMemoryCache(flag);
    }

    /**
     * Width and height are in pixels and replace the size Glide would otherwise take from the
     * target.
     */
    public GlideRequestBuilder<TranscodeType> override(int width, int height) {
        return (GlideRequestBuilder)super.override(width,height);
    }

    public GlideRequestBuilder<TranscodeType> signature(com.bumptech.glide.load.Key key) {
        return (GlideRequestBuilder)super.signature(key);
    }

    /**
     * The Option key and its value share the type parameter Y, so a value of the wrong type fails
     * to compile.
     */
    public <Y> GlideRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (GlideRequestBuilder)super.set(option, value);
    }

    public GlideRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequestBuilder)super.decode(resourceClass);
    }

    public GlideRequestBuilder<TranscodeType> downsample(com.bumptech.glide.load.resource.bitmap.DownsampleStrategy strategy) {
        return (GlideRequestBuilder)super.downsample(strategy);
    }

    public GlideRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (GlideRequestBuilder)super.optionalCenterCrop();
    }

    public GlideRequestBuilder<TranscodeType> centerCrop() {
        return (GlideRequestBuilder)super.centerCrop();
    }

    public GlideRequestBuilder<TranscodeType> optionalFitCenter() {
        return (GlideRequestBuilder)super.optionalFitCenter();
    }

    public GlideRequestBuilder<TranscodeType> fitCenter() {
        return (GlideRequestBuilder)super.fitCenter();
    }

    public GlideRequestBuilder<TranscodeType> optionalCenterInside() {
        return (GlideRequestBuilder)super.optionalCenterInside();
    }

    public GlideRequestBuilder<TranscodeType> centerInside() {
        return (GlideRequestBuilder)super.centerInside();
    }

    public GlideRequestBuilder<TranscodeType> circleCrop() {
        return (GlideRequestBuilder)super.circleCrop();
    }

    public GlideRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder)super.transform(transformation);
    }

    /**
     * Applies all the given bitmap transformations, in order, as one combined transformation.
     */
    @Deprecated
    public GlideRequestBuilder<TranscodeType> transforms(Transformation<Bitmap>... transformations) {
        return (GlideRequestBuilder)super.transforms(transformations);
    }

    public GlideRequestBuilder<TranscodeType> dontAnimate() {
        return (GlideRequestBuilder)super.dontAnimate();
    }

    /**
     * Merges the given options into this builder; options set in the argument replace those
     * already set here.
     */
    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        return (GlideRequestBuilder)super.apply(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder)super.transition(transitionOptions);
    }

    /**
     * listener replaces any listeners set before, while addListener below appends to them, so
     * calling listener after addListener drops the earlier one.
     */
    public GlideRequestBuilder<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder)super.listener(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder)super.addListener(requestListener);
    }

    /**
     * The thumbnail request runs alongside the main one, and its result is shown only until the
     * main request finishes.
     */
    public GlideRequestBuilder<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbRequest) {
        return (GlideRequestBuilder)super.thumbnail(thumbRequest);
    }

    /**
     * The typed load overloads below narrow which models may be passed; this one accepts any model
     * Glide has a loader for.
     */
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder)super.load(model);
    }

    public GlideRequestBuilder<TranscodeType> load(String string) {
        return (GlideRequestBuilder)super.load(string);
    }

    public GlideRequestBuilder<TranscodeType> load(Uri uri) {
        return (GlideRequestBuilder)super.load(uri);
    }

    public GlideRequestBuilder<TranscodeType> load(File file) {
        return (GlideRequestBuilder)super.load(file);
    }

    public GlideRequestBuilder<TranscodeType> load(Integer integer) {
        return (GlideRequestBuilder)super.load(integer);
    }

    public GlideRequestBuilder<TranscodeType> load(byte[] model) {
        return (GlideRequestBuilder)super.load(model);
    }

    /**
     * Returns an independent copy, so later option changes on either builder do not affect the
     * other.
     */
    public GlideRequestBuilder<TranscodeType> clone() {
        return (GlideRequestBuilder)super.clone();
    }
}
