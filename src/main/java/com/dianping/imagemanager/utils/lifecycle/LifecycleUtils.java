/*
 * Resolves a LifecycleManager for a Context by handing Activity contexts to the shared
 * LifecycleManagerRetriever; any other context, including null, yields null.
 */
package com.dianping.imagemanager.utils.lifecycle;

import android.app.Activity;
import android.content.Context;

import com.dianping.imagemanager.base.ImageRuntime;
import com.dianping.imagemanager.utils.ImageLogger;

public class LifecycleUtils {

    public static LifecycleManager getManager(Context context) {
        // 若传过来的不是Activity，则暂时无法支持
        if (context instanceof Activity) {
            return LifecycleManagerRetriever.getInstance().get((Activity) context);
        }

        // The miss is logged only after the image runtime is initialized, and a null context is
        // logged as the text null instead of being dereferenced.
        if (ImageRuntime.sInitialized) {
            ImageLogger.log(LifecycleUtils.class, "getContext() is not an instance of Activity , getContext()=" + (null == context ? "null" : context.getClass().getSimpleName()));
        }
        return null;
    }
}
