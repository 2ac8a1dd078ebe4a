/*
 * Keeps a process-wide error flag and code and passes each reported error to every registered
 * listener on the caller's thread. A listener is either an ErrorListener, called through onError,
 * or any object whose class declares onNewErrorHappended(int), which is invoked by reflection.
 * reportError stores the state before dispatching, so listeners that read hasError or getErrorCode
 * see the new values. reset clears the flag but keeps the listeners.
 */
package com.meituan.android.common.locate.megrez.library.sensor;

import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

public class ErrorDispatcher {
    private static boolean errorOccurred = false;
    private static int errorCode;
    /**
     * Copy-on-write, so dispatchError iterates a snapshot: listeners added or removed during a
     * dispatch take effect on the next one. Duplicates are kept and notified once per entry.
     */
    private static CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    public static int getErrorCode() {
        return errorCode;
    }

    public static boolean hasError() {
        return errorOccurred;
    }

    public static void reportError(int code) {
        errorOccurred = true;
        errorCode = code;
        dispatchError(code);
    }

    public static void addErrorListener(ErrorListener listener) {
        MegrezLog.log("addlistener errorlistener");
        listeners.add(listener);
    }

    /**
     * Rejects objects whose own class does not declare the method, since getDeclaredMethod ignores
     * inherited methods. A null obj throws from getClass, which sits outside the try.
     */
    public static boolean addListener(Object obj) {
        MegrezLog.log("addlistener obj");
        if (findErrorMethod(obj) == null) {
            return false;
        }
        listeners.add(obj);
        return true;
    }

    public static boolean removeListener(Object obj) {
        MegrezLog.log("removeListener obj");
        return listeners.remove(obj);
    }

    private static Method findErrorMethod(Object obj) {
        Method method;
        Class<?> clazz = obj.getClass();
        try {
            method = clazz.getDeclaredMethod("onNewErrorHappended", new Class[]{Integer.TYPE});
        } catch (Throwable t) {
            MegrezLog.log("ErrorProvider" + t.getMessage());
            method = null;
        }
        return method;
    }

    /**
     * Each listener is isolated: a throwable is logged and the loop goes on. If onError throws,
     * control falls through to the reflective path, which still calls onNewErrorHappended when
     * that object's class declares it.
     */
    static void dispatchError(int errorCode) {
        MegrezLog.log("dispatchError error");
        for (Object listener : listeners) {
            try {
                if (listener instanceof ErrorListener) {
                    ((ErrorListener) listener).onError(errorCode);
                    continue;
                }
            } catch (Throwable e2) {
                MegrezLog.log(e2);
            }
            // Plain objects are notified through their onNewErrorHappended(int) method.
            Method onNewErrorMet = findErrorMethod(listener);
            if (onNewErrorMet != null) {
                try {
                    // Needed because getDeclaredMethod also finds private and package-private
                    // methods.
                    if (!onNewErrorMet.isAccessible()) {
                        onNewErrorMet.setAccessible(true);
                    }
                    onNewErrorMet.invoke(listener, new Object[]{Integer.valueOf(errorCode)});
                } catch (Throwable e) {
                    MegrezLog.log(e);
                }
            }
        }
    }

    public static void reset() {
        errorOccurred = false;
        errorCode = 1;
    }

    public interface ErrorListener {
        void onError(int i);
    }
}
