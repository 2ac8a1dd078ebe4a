/*
 * Completes the core module by naming WebviewInitCommand as its webview-init command class.
 */
package com.meituan.android.mtnb.basicBusiness.core;

import com.meituan.android.interfaces.e;

public class NativeCoreModule extends AbstractNativeCoreModule {

    public NativeCoreModule() throws Exception {
    }

    @Override
    protected Class<? extends e> getInitWebviewCommandClass() {
        return WebviewInitCommand.class;
    }
}
