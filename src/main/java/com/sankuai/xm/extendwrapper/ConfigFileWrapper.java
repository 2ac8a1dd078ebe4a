/*
 * Forwards ConfigFile reads and writes to a delegate held in the static field target, through one
 * lazily created shared instance. Each method reads the delegate once. If it is null, the call is
 * logged, a read returns the caller's default, and a write or remove does nothing. Any Exception
 * thrown by the delegate is logged and not rethrown, and a read then also falls back to its
 * default.
 */
package com.sankuai.xm.extendwrapper;

import com.sankuai.xm.extend.ConfigFile;
import com.sankuai.xm.log.LogUtil;

/**
 * 配置文件适配器类
 * @hide
 */
public class ConfigFileWrapper implements ConfigFile {
    private static ConfigFileWrapper instance = null;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static ConfigFileWrapper getInstance() {
        if (instance == null) {
            synchronized (ConfigFileWrapper.class) {
                if (instance == null) {
                    instance = new ConfigFileWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Package-private and never assigned in this class, so it stays null until other code sets it.
     * Being volatile, a value set on one thread is seen by callers on other threads.
     */
    static volatile ConfigFile target = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ConfigFileWrapper() {

    }

    private ConfigFile getTarget() {
        return target;
    }

    @Override
    public String getString(String key, String defValue) {
        try {
            // Read into a local once, so a change to target during the call cannot pass the null
            // check and then invoke a different value.
            ConfigFile configFile = getTarget();
            if (configFile == null) {
                LogUtil.log("ConfigFileWrapper::getString sTarget null");
            } else {
                return configFile.getString(key, defValue);
            }
        } catch (Exception e) {
            LogUtil.logException(e, "ConfigFileWrapper");
            return defValue;
        }
        return defValue;
    }

    @Override
    public int getInt(String key, int defValue) {
        try {
            ConfigFile configFile = getTarget();
            if (configFile == null) {
                LogUtil.log("ConfigFileWrapper::getInt sTarget null");
            } else {
                return configFile.getInt(key, defValue);
            }
        } catch (Exception e) {
            LogUtil.logException(e, "ConfigFileWrapper");
        }
        return defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        try {
            ConfigFile configFile = getTarget();
            if (configFile == null) {
                LogUtil.log("ConfigFileWrapper::getLong sTarget null");
            } else {
                return configFile.getLong(key, defValue);
            }
        } catch (Exception e) {
            LogUtil.logException(e, "ConfigFileWrapper");
        }
        return defValue;
    }

    @Override
    public void putString(String key, String value) {
        try {
            ConfigFile configFile = getTarget();
            if (configFile == null) {
                LogUtil.log("ConfigFileWrapper::put sTarget null");
            } else {
                configFile.putString(key, value);
            }
        } catch (Exception e) {
            LogUtil.logException(e, "ConfigFileWrapper");
        }
    }

    @Override
    public void putInt(String key, int value) {
        try {
            ConfigFile configFile = getTarget();
            if (configFile == null) {
                LogUtil.log("ConfigFileWrapper::put sTarget null");
            } else {
                configFile.putInt(key, value);
            }
        } catch (Exception e) {
            LogUtil.logException(e, "ConfigFileWrapper");
        }
    }

    @Override
    public void putLong(String key, long value) {
        try {
            ConfigFile configFile = getTarget();
            if (configFile == null) {
                LogUtil.log("ConfigFileWrapper::put sTarget null");
            } else {
                configFile.putLong(key, value);
            }
        } catch (Exception e) {
            LogUtil.logException(e, "ConfigFileWrapper");
        }
    }

    @Override
    public void remove(String key) {
        try {
            ConfigFile configFile = getTarget();
            if (configFile == null) {
                LogUtil.log("ConfigFileWrapper::remove sTarget null");
            } else {
                configFile.remove(key);
            }
        } catch (Exception e) {
            LogUtil.logException(e, "ConfigFileWrapper");
        }
    }
}
