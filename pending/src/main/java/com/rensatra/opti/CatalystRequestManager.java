package com.rensatra.opti;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class CatalystRequestManager extends RequestManager {
    @Override
    public final RequestBuilder a(Uri uri) {
        return b(uri);
    }

    public CatalystRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * a(Uri) delegates here, so callers holding this type get a CatalystRequestBuilder without
     * casting.
     */
    public final CatalystRequestBuilder<Drawable> b(Uri uri) {
        return (CatalystRequestBuilder) super.a(uri);
    }

    @Override
    public final void a(RequestOptions options) {
        // Options that are not already the app's own type are wrapped before being applied
        if (options instanceof CatalystRequestOptions) {
            super.a(options);
            return;
        }
        super.a(new CatalystRequestOptions().a(options));
    }

    @Override
    public final RequestBuilder a(Class resourceClass) {
        // Any resource class yields a CatalystRequestBuilder, built with this manager and the
        // inherited fields a and b.
        return new CatalystRequestBuilder<>(a, this, resourceClass, b);
    }
}
