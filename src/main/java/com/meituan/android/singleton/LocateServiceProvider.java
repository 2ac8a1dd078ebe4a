/*
 * Lazily builds one shared Locator on the first getLocateService call, wiring in the application
 * context from ContextHolder, the default HTTP client and locateKey.
 */
package com.meituan.android.singleton;

import com.meituan.android.common.locate.Locator;
import com.meituan.android.common.locate.LocatorFactory;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class LocateServiceProvider {

    private static volatile String locateKey = "YOUR_LOCATE_KEY";

    private static final LazySingleton<Locator> locateServiceHolder = new LazySingleton<Locator>() {
        @Override
        protected Locator create() {
            return createLocateService();
        }

        protected Locator createLocateService() {
            return new LocatorFactory().createLocator(ContextHolder.getContext(), HttpClientHolder.getDefaultClient(), new RawCall.Factory() {
                // The factory is looked up on each request, not when the Locator is built, so
                // RawCallFactoryHolder needs its oknv factory set before the first request, not
                // before creation.
                @Override
                public RawCall get(Request request) {
                    return RawCallFactoryHolder.getFactory("oknv").get(request);
                }
            }, locateKey, 1);
        }
    };

    public static Locator getLocateService() {
        return locateServiceHolder.get();
    }
}
