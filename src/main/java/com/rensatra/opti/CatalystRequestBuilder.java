/*
 * Narrows the return types of Glide's chained request-building calls so that a chain started from
 * CatalystRequestManager stays typed as CatalystRequestBuilder. Each override only delegates to
 * the superclass, which holds all request state, and casts the result. Builders are created by
 * CatalystRequestManager.as. A chain passes the builder along as it sets options, the model and
 * listeners, and the inherited into or submit then starts the request.
 */
package com.rensatra.opti;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * The superclass is used raw, so every cast below is unchecked: TranscodeType is never verified at
 * runtime, and only the class of the returned object is.
 */
public final class CatalystRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
    /**
     * This constructor is package-private, so code outside this package cannot create builders
     * directly. CatalystRequestManager.as(Class) creates them.
     */
    CatalystRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final CatalystRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (CatalystRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    /**
     * Merges the given options into this builder's own; the cast relies on the superclass
     * returning this builder or a copy of it.
     */
    @Override
    public final CatalystRequestBuilder<TranscodeType> apply(BaseRequestOptions options) {
        return (CatalystRequestBuilder<TranscodeType>) super.apply(options);
    }

    /**
     * Both load overloads are narrowed so that a Uri and any other model type give the same typed
     * chain.
     */
    @Override
    public final CatalystRequestBuilder<TranscodeType> load(Uri uri) {
        return (CatalystRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public final CatalystRequestBuilder<TranscodeType> load(Object model) {
        return (CatalystRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public final CatalystRequestBuilder<TranscodeType> listener(RequestListener listener) {
        return (CatalystRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @Override
    public final CatalystRequestBuilder<TranscodeType> transform(Transformation value) {
        return (CatalystRequestBuilder<TranscodeType>) super.transform(value);
    }

    /**
     * The optional fit calls apply the scaling only where the image type supports it, without
     * failing for other types.
     */
    @Override
    public final CatalystRequestBuilder<TranscodeType> optionalCenterInside() {
        return (CatalystRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public final CatalystRequestBuilder<TranscodeType> optionalFitCenter() {
        return (CatalystRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public final CatalystRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (CatalystRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public final CatalystRequestBuilder<TranscodeType> downsample(DownsampleStrategy value) {
        return (CatalystRequestBuilder<TranscodeType>) super.downsample(value);
    }

    @Override
    public final CatalystRequestBuilder<TranscodeType> decode(Class resourceClass) {
        return (CatalystRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public final CatalystRequestBuilder<TranscodeType> set(Option option, Object value) {
        return (CatalystRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public final CatalystRequestBuilder<TranscodeType> signature(Key value) {
        return (CatalystRequestBuilder<TranscodeType>) super.signature(value);
    }

    /**
     * Fixes the decode size instead of using the target view's size; for example, override(200,
     * 100) asks for a 200 by 100 pixel result.
     */
    @Override
    public final CatalystRequestBuilder<TranscodeType> override(int width, int height) {
        return (CatalystRequestBuilder<TranscodeType>) super.override(width, height);
    }

    /**
     * With true, a request whose result is not already cached fails instead of loading from its
     * source.
     */
    @Override
    public final CatalystRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean flag) {
        return (CatalystRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public final CatalystRequestBuilder<TranscodeType> priority(Priority priority) {
        return (CatalystRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public final CatalystRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (CatalystRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public final CatalystRequestBuilder<TranscodeType> skipMemoryCache(boolean flag) {
        return (CatalystRequestBuilder<TranscodeType>) super.skipMemoryCache(flag);
    }

    /**
     * Scales the target size; for example, 0.5 on a 400 by 300 view loads a 200 by 150 image.
     */
    @Override
    public final CatalystRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (CatalystRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * Object.clone keeps the runtime class, so the copy is still a CatalystRequestBuilder and the
     * cast holds.
     */
    @Override
    public final CatalystRequestBuilder<TranscodeType> clone() {
        return (CatalystRequestBuilder<TranscodeType>) super.clone();
    }
}
