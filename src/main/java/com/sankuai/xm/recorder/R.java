package com.sankuai.xm.recorder;

public final class R {
    public static final class string {
        public static final int xm_sdk_integration_logan = 2131297184;
    }
}
