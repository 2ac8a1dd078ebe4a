/*
 * Remembers one back-press handler per class name, plus which class reported last.
 * onResult(object, handler) stores the handler under the object's class name, replacing any
 * earlier one. onResult(object) marks that class as current, and handleBackPressed asks the
 * current class's handler.
 */
package com.meituan.passport;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry implements ResultCallback {
    public static interface BackPressedHandler {
        boolean handle();
    }

    private String currentClassName;
    //key:className,value 一个用于检查是否更新backpressed结果的方法
    protected Map<String, WeakReference<BackPressedHandler>> listeners = new HashMap<>();

    @Override
    public void onResult(Object object, BackPressedHandler callback) {
        // object must be non-null. Handlers are held weakly, so one with no other reference may be
        // collected and then counts as absent.
        listeners.put(object.getClass().getName(), new WeakReference<>(callback));
    }

    @Override
    public void onResult(Object object) {
        // A null object leaves the previous current class in place.
        if (object != null) {
            currentClassName = object.getClass().getName();
        }
    }

    public boolean handleBackPressed() {
        boolean result;
        // Returns false when no class has reported, none is registered for it, or its handler was
        // collected.
        if (!TextUtils.isEmpty(currentClassName) && listeners.containsKey(currentClassName)) {
            WeakReference<BackPressedHandler> weakReference = listeners.get(currentClassName);
            if (weakReference == null) {
                result = false;
            } else {
                BackPressedHandler backPressedHandler = weakReference.get();
                result = backPressedHandler == null ? false : backPressedHandler.handle();
            }
        } else {
            result = false;
        }
        return result;
    }
}
