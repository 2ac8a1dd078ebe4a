/*
 * Provides a binding handler that never attaches anything. Both boolean overrides always return
 * false, and both void overrides have empty bodies, so the handler reacts to no event.
 */
package com.dianping.ppbind;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.android.bindingx.core.e;

import java.util.Map;

public class EmptyBinding extends com.alibaba.android.bindingx.core.internal.a {

    public EmptyBinding(Context context, e bindingxParams, Object... params) {
        super(context, bindingxParams, params);
    }

    @Override
    public boolean a(@NonNull String eventType, @NonNull String anchorRef) {
        return false;
    }

    @Override
    public void b(@NonNull String type, @NonNull String anchor) {

    }

    @Override
    public boolean c(@NonNull String anchor, @NonNull String eventType) {
        return false;
    }

    @Override
    protected void a(@NonNull Map<String, Object> ori) {

    }
}
