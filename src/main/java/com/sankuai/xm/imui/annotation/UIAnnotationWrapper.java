/*
 * Routes calls on business-layer interfaces either to a per-channel UI configuration loaded by
 * reflection or to the normal implementation. setCurrentSessionInfo loads the UIConfig class named
 * for a channel and keeps it as the current instance. The UIConfig methods here delegate to that
 * instance and return null or false when none is loaded. newSafeInterface wraps an object in a
 * SafeInterfaceProxy with this class as listener. invoke then asks the config whether it handles
 * the called method before choosing dealMethod or a reflective call.
 */
package com.sankuai.xm.imui.annotation;

import com.sankuai.xm.base.util.ValueHolder;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.common.util.ErrorReporter;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imuiapt.annotation.UIConfigInstanceNames;
import com.sankuai.xm.proxy.SafeInterfaceProxy;

import java.lang.reflect.Method;

/**
 * Description: 该类封装根据业务层产生的代理类
 */

public class UIAnnotationWrapper implements UIConfig, SafeInterfaceProxy.InvocationListener {

    /**
     * Created on the first getInstance call under the class lock, then reused for every later
     * call.
     */
    private static UIAnnotationWrapper sInstance = null;
    private static volatile boolean mInit = false;
    /**
     * Config for the current channel; null until setCurrentSessionInfo loads one, and null again
     * after clearCurrentSessionInfo or a failed load.
     */
    private UIConfig mIUIConfigInstance = null;

    public static UIAnnotationWrapper getInstance() {
        if (sInstance == null) {
            synchronized (UIAnnotationWrapper.class) {
                if (sInstance == null) {
                    sInstance = new UIAnnotationWrapper();
                    sInstance.init();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void init() {
        if (!mInit) {
            mInit = true;
        }
    }

    public void setCurrentSessionInfo(int channel) {
        // Negative channels are ignored and leave any existing config in place; a second call
        // replaces the previous config after logging a warning.
        if (channel >= 0) {
            if (mIUIConfigInstance != null) {
                ErrorReporter.warn("UIAnnotationWrapper::setCurrentSessionInfo not null");
            }
            // On load failure this stores null, so every delegating method falls back to its null
            // or false default. A loaded config has init called twice: inside
            // reflectLoadIUIConfigInstance and again just below.
            mIUIConfigInstance = reflectLoadIUIConfigInstance(channel);
            if (mIUIConfigInstance != null) {
                mIUIConfigInstance.init();
            }
        }
    }

    public void clearCurrentSessionInfo() {
        mIUIConfigInstance = null;
    }

    /**
     * Returns the instance itself when no config is loaded. Otherwise it returns a proxy over
     * clazz, built with the config's getUIClass(clazz) result and this listener. If building the
     * proxy throws, the result is null, so callers must handle null.
     */
    public <T> T newSafeInterface(Class<?> clazz, Object instance) {
        Object safeInterface = instance;
        try {
            if (mIUIConfigInstance != null) {
                safeInterface = SafeInterfaceProxy.getInstance().newSafeInterface(clazz, instance,
                        UIAnnotationWrapper.getInstance().getUIClass(clazz), this);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "UIAnnotationWrapper::newSafeInterface");
            safeInterface = null;
        }
        return (T) safeInterface;
    }

    @Override
    public <T> T getUIClass(Class<?> clazz) {
        return mIUIConfigInstance == null ? null : mIUIConfigInstance.getUIClass(clazz);
    }

    @Override
    public boolean isExistMethod(Class<?> clazz, String methodName) {
        return mIUIConfigInstance == null ? false : mIUIConfigInstance.isExistMethod(clazz, methodName);
    }

    @Override
    public boolean isExistMethodByMsgType(Class<?> clazz, String methodName, IMMessage imMessage) {
        return mIUIConfigInstance == null ? false : mIUIConfigInstance.isExistMethodByMsgType(clazz, methodName, imMessage);
    }

    @Override
    public <T> T dealMethod(Class<?> clazz, String methodName, Object... objects) {
        return mIUIConfigInstance == null ? null : mIUIConfigInstance.dealMethod(clazz, methodName, objects);
    }

    /**
     * Resolves the class name for the channel through UIConfigInstanceNames and instantiates it
     * with its no-arg constructor, then calls init. Any failure yields null after being reported,
     * including a missing class or one that does not implement UIConfig.
     */
    private UIConfig reflectLoadIUIConfigInstance(int channel) {
        UIConfig configInstance = null;
        try {
            Class<?> clazz = Class.forName(UIConfigInstanceNames.getQualifiedName(channel));
            configInstance = clazz == null ? null : (UIConfig)clazz.newInstance();
            if (configInstance != null) {
                configInstance.init();
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "UIAnnotationWrapper::reflectLoadIUIConfigInstance not found object");
            configInstance = null;
        }
        return configInstance;
    }

    /**
     * Called by the proxy for each interface method call; hasRun is set true only when def,
     * proxyClass and method are all present. The UI config's dealMethod is used if the config
     * claims the method, else the real object o, else the default def. Exceptions are reported and
     * swallowed, so a failing call yields null instead of throwing.
     */
    @Override
    public Object invoke(ValueHolder<Boolean> hasRun, Class proxyClass, Object def, Object o, Method method,
                         Object[] objects) throws Exception {
        Object result = null;
        try {
            if (def != null && proxyClass != null && method != null) {
                hasRun.set(true);
                // Example: a call whose arguments include a SessionMessageItem is checked by
                // message type against that item's message. A call without one is checked by class
                // and method name only.
                boolean isUIMethod = isUIMethodResponse(getIMMessageArg(objects), proxyClass, method.getName());
                if (isUIMethod) {
                    result = getInstance().dealMethod(proxyClass, method.getName(), objects);
                } else if (o != null) {
                    result = method.invoke(o, objects);
                } else {
                    result = method.invoke(def, objects);
                }
            } else {
                ErrorReporter.error("UIAnnotationWrapper::invoke defaultImpl is null");
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "UIAnnotationWrapper::invoke");
        }
        return result;
    }

    private boolean isUIMethodResponse(IMMessage imMessage, Class<?> clazz, String methodName) {
        return imMessage == null ? isExistMethod(clazz, methodName) : isExistMethodByMsgType(clazz, methodName, imMessage);
    }

    /**
     * Returns the message of the first SessionMessageItem argument; null, empty or item-free
     * arguments give null.
     */
    private IMMessage getIMMessageArg(Object[] args) {
        IMMessage message = null;
        if (args == null || args.length <= 0) {
            return message;
        }
        for (Object arg : args) {
            if (arg instanceof SessionMessageItem) {
                message = ((SessionMessageItem)arg).getMessage();
                break;
            }
        }
        return message;
    }
}
