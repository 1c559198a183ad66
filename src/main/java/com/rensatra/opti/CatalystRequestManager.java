package com.rensatra.opti;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class CatalystRequestManager extends RequestManager {
    public CatalystRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Callers holding this type get a CatalystRequestBuilder without casting.
     */
    @Override
    public final CatalystRequestBuilder<Drawable> load(Uri uri) {
        return (CatalystRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    protected final void setRequestOptions(RequestOptions options) {
        // Options that are not already the app's own type are wrapped before being applied
        if (options instanceof CatalystRequestOptions) {
            super.setRequestOptions(options);
            return;
        }
        super.setRequestOptions(new CatalystRequestOptions().apply(options));
    }

    @Override
    public final <ResourceType> CatalystRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Any resource class yields a CatalystRequestBuilder, built with this manager and the
        // inherited fields glide and context.
        return new CatalystRequestBuilder<>(glide, this, resourceClass, context);
    }
}
