/*
 * Fixes a YodaVerifyService and two integers into an RxJava two-argument function. When it is
 * called, platformType and scene become the first two arguments of applyMobileLogin, and the two
 * strings become uuidInCache and macAddressInCache.
 */
package com.meituan.passport.service;

final class MobileApplyFunc implements rx.functions.Func2 {
    private final YodaVerifyService service;
    private final int platformType;
    private final int scene;

    private MobileApplyFunc(YodaVerifyService service, int platformType, int scene) {
        this.service = service;
        this.platformType = platformType;
        this.scene = scene;
    }

    public static rx.functions.Func2 of(YodaVerifyService service, int platformType, int scene) {
        return new MobileApplyFunc(service, platformType, scene);
    }

    @Override
    public Object call(Object o, Object o2) {
        return service.applyMobileLogin(platformType,
            scene, (String) o, (String) o2);
    }
}
