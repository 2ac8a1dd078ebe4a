package com.sankuai.meituan.android.knb.util;

import com.sankuai.meituan.android.knb.debug.DebugMod;

/**
 * The container's debug state.
 */
public final class EnvUtil {

    private static final EnvUtil sSelf = new EnvUtil();

    public static EnvUtil self() {
        return sSelf;
    }

    /**
     * Whether offline debugging is switched on in the debug menu.
     */
    public boolean debugOffline() {
        return DebugMod.isEnable(DebugMod.ID_OFFLINE_DEBUG);
    }
}
