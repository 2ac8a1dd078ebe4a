/*
 * Caches one TableInfo and one TableProxy per entity class, both keyed by the fully qualified
 * class name. On the first lookup for a class, it loads a companion class named by appending
 * "$$TableProxy". It creates that class and the entity class through their no-arg constructors,
 * asks the proxy to create the TableInfo from the entity instance, and registers both. Later
 * lookups read the two maps under this instance's lock, so each getter runs toKey, then
 * isRegistered, then possibly inject, then a find.
 */
package com.sankuai.xm.base.tinyorm;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * TableInfo注册表
 */
public class TableInfoRegistry {
    private HashMap<String, TableInfo> tableInfos = new HashMap<>();
    private HashMap<String, TableProxy> proxies = new HashMap<>();

    /**
     * A null object yields null before any class lookup takes place.
     */
    public TableInfo getTableInfo(Object object) {
        return object == null ? null : getTableInfo(object.getClass());
    }

    public TableInfo getTableInfo(Class cls) {
        String key = toKey(cls);
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        if (!isRegistered(key)) {
            inject(cls);
        }
        return findTableInfo(key);
    }

    public TableProxy getTableProxy(Object object) {
        return object == null ? null : getTableProxy(object.getClass());
    }

    public TableProxy getTableProxy(Class cls) {
        String key = toKey(cls);
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        if (!isRegistered(key)) {
            inject(cls);
        }
        return findTableProxy(key);
    }

    /**
     * Any reflection failure is rethrown as an unchecked RuntimeException naming the class.
     * Examples are a missing companion class, a cast failure, or no accessible no-arg constructor
     * on the proxy or the entity.
     */
    private boolean inject(Class cls) {
        String key = cls.getName();
        try {
            TableInfo info = tableInfos.get(key);
            if (info == null) {
                Class injector = Class.forName(key + "$$TableProxy");
                TableProxy tableProxy = (TableProxy) injector.newInstance();

                Class real = Class.forName(key);
                // The proxy builds the TableInfo from a fresh entity instance, so the entity class
                // must be instantiable without arguments.
                info = tableProxy.create(real.newInstance());
                register(key, info, tableProxy);
            }
            return true;
        } catch (Exception e) {
            throw new RuntimeException("Unable to inject for " + key, e);
        }
    }

    private synchronized boolean isRegistered(String key) {
        return tableInfos.containsKey(key);
    }

    /**
     * The first registration for a key wins. A later call with the same key leaves both maps
     * untouched, which keeps each info paired with the proxy that created it.
     */
    private synchronized void register(String key, TableInfo tableInfo, TableProxy tableProxy) {
        if (!isRegistered(key)) {
            tableInfos.put(key, tableInfo);
            proxies.put(key, tableProxy);
        }
    }

    private synchronized TableInfo findTableInfo(String key) {
        return tableInfos.get(key);
    }

    private synchronized TableProxy findTableProxy(String key) {
        return proxies.get(key);
    }

    private String toKey(Class cls) {
        return cls == null ? null : cls.getName();
    }
}
