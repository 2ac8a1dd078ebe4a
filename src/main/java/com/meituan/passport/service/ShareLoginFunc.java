/*
 * Wraps a ShareLoginService in an RxJava two-argument function whose two strings become cip and
 * cname for shareLogin2.
 */
package com.meituan.passport.service;

final class ShareLoginFunc implements rx.functions.Func2 {

    private final ShareLoginService service;

    private ShareLoginFunc(ShareLoginService service) {
        this.service = service;
    }

    public static rx.functions.Func2 of(ShareLoginService service) {
        return new ShareLoginFunc(service);
    }

    @Override
    public Object call(Object o, Object o2) {
        return service.shareLogin2((String) o, (String) o2);
    }
}
