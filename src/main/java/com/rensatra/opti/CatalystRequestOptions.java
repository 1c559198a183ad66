/*
 * Subclass of Glide's RequestOptions whose apply and clone return the subclass type, so
 * CatalystRequestManager can store options of this type and chains stay typed.
 */
package com.rensatra.opti;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class CatalystRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public final CatalystRequestOptions apply(BaseRequestOptions<?> options) {
        return (CatalystRequestOptions) super.apply(options);
    }

    @Override
    public final CatalystRequestOptions clone() {
        return (CatalystRequestOptions) super.clone();
    }
}
