package com.rensatra.opti;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Each override repeats the superclass call and casts the result to CatalystRequestBuilder, so
 * chained calls keep this type. The casts throw ClassCastException if the superclass returns any
 * other type.
 */
public final class CatalystRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {
    /**
     * a(int) is routed to the public c(int), which performs the cast.
     */
    @Override
    public final BaseRequestOptions a(int i) {
        return c(i);
    }

    /**
     * Both option overloads, a and b, go through the private c(BaseRequestOptions).
     */
    @Override
    public final RequestBuilder a(BaseRequestOptions options) {
        return c(options);
    }

    @Override
    public final BaseRequestOptions b(BaseRequestOptions options) {
        return c(options);
    }

    /**
     * This constructor is package-private, so code outside this package cannot create builders
     * directly. CatalystRequestManager.a(Class) creates them.
     */
    CatalystRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Public so callers can apply the int option and still get a CatalystRequestBuilder back
     * without casting.
     */
    public final CatalystRequestBuilder<TranscodeType> c(int i) {
        return (CatalystRequestBuilder) super.a(i);
    }

    /**
     * Private helper reached only through a(BaseRequestOptions) and b(BaseRequestOptions).
     */
    private CatalystRequestBuilder<TranscodeType> c(BaseRequestOptions<?> options) {
        return (CatalystRequestBuilder) super.a(options);
    }

    @Override
    public final RequestBuilder a() {
        return (CatalystRequestBuilder) super.a();
    }

    @Override
    public final RequestBuilder a(Uri uri) {
        return (CatalystRequestBuilder) super.a(uri);
    }

    @Override
    public final RequestBuilder a(Object o) {
        return (CatalystRequestBuilder) super.a(o);
    }

    @Override
    public final RequestBuilder a(RequestListener listener) {
        return (CatalystRequestBuilder) super.a(listener);
    }

    @Override
    public final BaseRequestOptions a(com.bumptech.glide.load.k value) {
        return (CatalystRequestBuilder) super.a(value);
    }

    @Override
    public final BaseRequestOptions e() {
        return (CatalystRequestBuilder) super.e();
    }

    @Override
    public final BaseRequestOptions d() {
        return (CatalystRequestBuilder) super.d();
    }

    @Override
    public final BaseRequestOptions c() {
        return (CatalystRequestBuilder) super.c();
    }

    @Override
    public final BaseRequestOptions a(com.bumptech.glide.load.c.a.j value) {
        return (CatalystRequestBuilder) super.a(value);
    }

    @Override
    public final BaseRequestOptions a(Class resourceClass) {
        return (CatalystRequestBuilder) super.a(resourceClass);
    }

    @Override
    public final BaseRequestOptions a(Option option, Object value) {
        return (CatalystRequestBuilder) super.a(option, value);
    }

    @Override
    public final BaseRequestOptions b() {
        return (CatalystRequestBuilder) super.a();
    }

    @Override
    public final BaseRequestOptions a(com.bumptech.glide.load.f value) {
        return (CatalystRequestBuilder) super.a(value);
    }

    @Override
    public final BaseRequestOptions a(int i, int j) {
        return (CatalystRequestBuilder) super.a(i, j);
    }

    @Override
    public final BaseRequestOptions b(boolean flag) {
        return (CatalystRequestBuilder) super.b(flag);
    }

    @Override
    public final BaseRequestOptions a(Priority priority) {
        return (CatalystRequestBuilder) super.a(priority);
    }

    @Override
    public final BaseRequestOptions a(DiskCacheStrategy strategy) {
        return (CatalystRequestBuilder) super.a(strategy);
    }

    @Override
    public final BaseRequestOptions a(boolean flag) {
        return (CatalystRequestBuilder) super.a(flag);
    }

    @Override
    public final BaseRequestOptions a(float f) {
        return (CatalystRequestBuilder) super.a(f);
    }

    /**
     * clone() is served by the no-argument superclass a(), not by Object.clone.
     */
    @Override
    public final Object clone() {
        return (CatalystRequestBuilder) super.a();
    }
}
