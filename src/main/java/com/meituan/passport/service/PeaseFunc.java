/*
 * Captures the platform type, scene and phone-code flag when built. Once called with the device id
 * and fingerprint, it asks the service for a verification code using those captured values.
 */
package com.meituan.passport.service;

import rx.Observable;
import rx.functions.Func2;

/**
 * Asks for a verification code with the login modes fixed when the request started.
 */
final class PeaseFunc implements Func2<String, String, Observable<com.meituan.passport.pojo.YodaResult>> {
    private final PeaseService service;
    private final int platformType;
    private final int scene;
    /**
     * The fields are final, so later changes to the caller's settings never reach a function
     * already made; a new one must be built.
     */
    private final boolean usePhoneCode;

    private PeaseFunc(PeaseService service, int platformType, int scene, boolean usePhoneCode) {
        this.service = service;
        this.platformType = platformType;
        this.scene = scene;
        this.usePhoneCode = usePhoneCode;
    }

    static Func2<String, String, Observable<com.meituan.passport.pojo.YodaResult>> of(PeaseService service, int platformType, int scene, boolean usePhoneCode) {
        return new PeaseFunc(service, platformType, scene, usePhoneCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Observable<com.meituan.passport.pojo.YodaResult> call(String uuid, String fingerprint) {
        // The argument order follows requestPeaseCode: the three captured values first, then uuid
        // and fingerprint.
        return service.requestPeaseCode(platformType, scene, usePhoneCode, uuid, fingerprint);
    }
}
