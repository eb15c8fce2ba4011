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

/**
 * A request builder whose chained calls keep returning GlideRequestBuilder. Its constructor is
 * package-private, and in the code here it is created by GlideRequestManager.as().
 */
public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * The methods below also override their super versions, and each one only casts the result.
     */
    @Override
    public GlideRequestBuilder<TranscodeType> a(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    public GlideRequestBuilder<TranscodeType> a(boolean value) {
        // These are raw casts, so they are unchecked. They hold only while super returns this
        // builder or a copy of the same class.
        return (GlideRequestBuilder)super.a(value);
    }

    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.load.b.j strategy) {
        return (GlideRequestBuilder)super.a(strategy);
    }

    public GlideRequestBuilder<TranscodeType> a(Priority priority) {
        return (GlideRequestBuilder)super.a(priority);
    }

    public GlideRequestBuilder<TranscodeType> a(int resourceId) {
        return (GlideRequestBuilder)super.a(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> b(int resourceId) {
        return (GlideRequestBuilder)super.b(resourceId);
    }

    public GlideRequestBuilder<TranscodeType> b(boolean flag) {
        return (GlideRequestBuilder)super.b(flag);
    }

    public GlideRequestBuilder<TranscodeType> b(int width, int height) {
        return (GlideRequestBuilder)super.b(width,height);
    }

    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.load.g key) {
        return (GlideRequestBuilder)super.a(key);
    }

    public <Y> GlideRequestBuilder<TranscodeType> a(Option<Y> option, Y value) {
        return (GlideRequestBuilder)super.a(option, value);
    }

    public GlideRequestBuilder<TranscodeType> a(Class<?> resourceClass) {
        return (GlideRequestBuilder)super.a(resourceClass);
    }

    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.load.d.a.k strategy) {
        return (GlideRequestBuilder)super.a(strategy);
    }

    public GlideRequestBuilder<TranscodeType> e() {
        return (GlideRequestBuilder)super.e();
    }

    public GlideRequestBuilder<TranscodeType> f() {
        return (GlideRequestBuilder)super.f();
    }

    public GlideRequestBuilder<TranscodeType> g() {
        return (GlideRequestBuilder)super.g();
    }

    public GlideRequestBuilder<TranscodeType> h() {
        return (GlideRequestBuilder)super.h();
    }

    public GlideRequestBuilder<TranscodeType> i() {
        return (GlideRequestBuilder)super.i();
    }

    public GlideRequestBuilder<TranscodeType> j() {
        return (GlideRequestBuilder)super.j();
    }

    public GlideRequestBuilder<TranscodeType> k() {
        return (GlideRequestBuilder)super.k();
    }

    public GlideRequestBuilder<TranscodeType> a(Transformation<Bitmap> transformation) {
        return (GlideRequestBuilder)super.a(transformation);
    }

    @Deprecated
    public GlideRequestBuilder<TranscodeType> a(Transformation<Bitmap>... transformations) {
        return (GlideRequestBuilder)super.a(transformations);
    }

    public GlideRequestBuilder<TranscodeType> l() {
        return (GlideRequestBuilder)super.l();
    }

    /**
     * Options are applied through super. Only the returned type changes.
     */
    public GlideRequestBuilder<TranscodeType> apply(com.bumptech.glide.f.a_2<?> requestOptions) {
        return (GlideRequestBuilder)super.apply(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder)super.transition(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> a(com.bumptech.glide.f.g<TranscodeType> requestListener) {
        return (GlideRequestBuilder)super.a(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> b(com.bumptech.glide.f.g<TranscodeType> requestListener) {
        return (GlideRequestBuilder)super.b(requestListener);
    }

    /**
     * The thumbnail builder may be a plain RequestBuilder. Only this builder's own type is
     * narrowed.
     */
    public GlideRequestBuilder<TranscodeType> a(RequestBuilder<TranscodeType> thumbRequest) {
        return (GlideRequestBuilder)super.a(thumbRequest);
    }

    /**
     * The load overloads keep the model handling of super and only narrow the returned type.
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

    public GlideRequestBuilder<TranscodeType> a() {
        return (GlideRequestBuilder)super.a();
    }
}
