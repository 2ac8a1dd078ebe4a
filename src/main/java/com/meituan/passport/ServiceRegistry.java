/*
 * Lazy singleton mapping each LoginType to one PresenterProvider. register replaces an earlier
 * provider for the same type. getService asks the provider for its presenter on every call, or
 * returns null when the type has no provider.
 */
package com.meituan.passport;

import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.PresenterProvider;
import com.meituan.passport.service.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {
    private static ServiceRegistry instance;

    private Map<LoginType, PresenterProvider> serviceMap = new HashMap<>();

    public static ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    private ServiceRegistry() {
    }

    public void register(LoginType type, PresenterProvider provider) {
        serviceMap.put(type, provider);
    }

    public ServiceRequest getService(LoginType type) {
        PresenterProvider providerMy = serviceMap.get(type);
        return providerMy != null ? providerMy.getPresenter() : null;
    }

}
