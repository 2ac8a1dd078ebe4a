package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.log.Logger2;

/**
 * Debug log of the UI kit.
 */
public class IMUILog {
    public static void d(String msg) {
        Logger2.debug("imui", msg);
    }
}
