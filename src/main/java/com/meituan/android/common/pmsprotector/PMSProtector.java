/*
 * Inspects the process's package manager object by reflection when the class loads and flags it
 * when it is a dynamic proxy whose invocation handler's class name contains two encoded marker
 * substrings. The result is kept in pmsinfo as 3; any failure is logged and leaves the value
 * unchanged.
 */
package com.meituan.android.common.pmsprotector;

import android.util.Base64;

import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PMSProtector {
    private static int pmsinfo = 0;

    static {
        lsPMS();
    }

    public static void lsPMS() {
        try {
            // Class and field names are Base64-decoded at run time; flag 0 is Base64.DEFAULT.
            Class<?> thread = Class.forName(new String(Base64.decode("YW5kcm9pZC5hcHAuQWN0aXZpdHlUaHJlYWQ=", 0)));
            Method current = thread.getDeclaredMethod("currentActivityThread");
            // The method is static, so it is invoked with a null receiver.
            Object actobj = current.invoke(null);
            Field packagemanager = thread.getDeclaredField(new String(Base64.decode("c1BhY2thZ2VNYW5hZ2Vy", 0)));
            packagemanager.setAccessible(true);
            Object pmobj = packagemanager.get(actobj);
            // Only a Proxy instance has an invocation handler to inspect; any other object leaves
            // pmsinfo as it was.
            if (pmobj instanceof Proxy) {
                InvocationHandler handler = Proxy.getInvocationHandler(pmobj);
                String clasname = handler.getClass().getName();
                // Both decoded substrings must appear in the handler's class name; one alone does
                // not set the flag.
                if (clasname.length() > 0 && clasname.contains(new String(Base64.decode("dmlydHVhbA==", 0))) && clasname.contains(new String(Base64.decode("aG9vaw==", 0))))
                    pmsinfo = 3;
            }

        } catch (Throwable e) {
            MTGuardLog.error(e);
        }
    }
}
