package com.rensatra.opti;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Overrides cast the superclass result to this class, so chained option calls keep returning
 * CatalystRequestOptions.
 */
public final class CatalystRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public final BaseRequestOptions b(BaseRequestOptions options) {
        return a(options);
    }

    public final CatalystRequestOptions a(BaseRequestOptions<?> options) {
        return (CatalystRequestOptions) super.b(options);
    }

    @Override
    public final Object clone() {
        return (CatalystRequestOptions) super.b();
    }
}
