/*
 * Runs an assist locator class loaded by reflection, chosen by the assist type string in
 * MarsAssistOption. initAssist() must succeed first. It creates the instance, calls init(Context)
 * and setOption(option), and registers this object as its LocatorMarker listener. After that,
 * start() reaches startLocate() through getType(), and stop() reaches stopLocate() through
 * onStop(). Reflection errors are logged and never thrown to the caller.
 */
package com.meituan.android.common.locate.locator;

import android.content.Context;

import com.meituan.android.common.locate.LocatorMarker;
import com.meituan.android.common.locate.MarsAssistOption;
import com.meituan.android.common.locate.util.LogUtils;

import java.lang.reflect.Method;

public class AssistLocator extends AbstractLocator implements LocatorMarker {
    private Context context;
    private Class<?> assistClass;
    private Object assistInstance;

    public AssistLocator(Context context) {
        this.context = context;
    }

    public boolean initAssist(MarsAssistOption option) {
        boolean result = false;
        if (context == null) {
            LogUtils.d("AssistLocator assist locator context is null!");
            return result;
        } else {
            try {
                // An unmatched type leaves assistClass unchanged, null on a first call.
                // newInstance() then throws a NullPointerException, which the catch turns into
                // false. A null option fails the same way.
                switch (option.getAssistType()) {
                    case "assist_type_amap":
                        assistClass = Class.forName("com.meituan.locate.assist.mars_amap.MarsAmapLocator");
                        break;
                    case "assist_type_tencent":
                        assistClass = Class.forName("com.meituan.locate.assist.mars_tencent.MarsTencentLocator");
                        break;
                    case "assist_type_baidu":
                        assistClass = Class.forName("com.meituan.locate.assist.mars_baidu.MarsBaiduLocator");
                        break;
                }
                // The loaded class needs a public no-argument constructor.
                assistInstance = assistClass.newInstance();
                Method initMethod = assistClass.getMethod("init", Context.class);
                initMethod.invoke(assistInstance, context);
                Method setOptionMethod = assistClass.getMethod("setOption", MarsAssistOption.class);
                setOptionMethod.invoke(assistInstance, option);
                Method setOnAssistLocationListenerMethod = assistClass.getMethod("setOnAssistLocationListener", LocatorMarker.class);
                setOnAssistLocationListenerMethod.invoke(assistInstance, this);
            } catch (Exception e) {
                LogUtils.d("AssistLocator assist locator init failed! " + e.getMessage());
                return result;
            }
            LogUtils.d("AssistLocator assist locator init success " + option.getAssistType() + " " + option.getOptionDetail() + " " + option.getOptionExtra());
            result = true;
            return result;
        }
    }

    public void startAssistLocate() {
        // Both fields are null if initAssist() never ran or failed before the instance was
        // created. In that case this only logs.
        if (assistClass != null && assistInstance != null) {
            try {
                // The public no-argument method is looked up again on each call.
                Method startLocateMethod = assistClass.getMethod("startLocate");
                startLocateMethod.invoke(assistInstance);
                LogUtils.d("AssistLocator assist locator start locate");
            } catch (Exception e) {
                LogUtils.d("AssistLocator " + e.getMessage());
            }
        } else {
            LogUtils.d("AssistLocator  holderClass or clazzInstance is null");
        }
    }

    public void stopAssistLocate() {
        if (assistClass != null && assistInstance != null) {
            try {
                Method stopLocateMethod = assistClass.getMethod("stopLocate");
                stopLocateMethod.invoke(assistInstance);
                LogUtils.d("AssistLocator assist locator stop locate");
            } catch (Exception e) {
                LogUtils.d("AssistLocator " + e.getMessage());
            }
        } else {
            LogUtils.d("AssistLocator  holderClass or clazzInstance is null");
        }
    }

    @Override
    protected int getType() {
        // Assist locating starts here, so it is already running when start() sends its start
        // marker.
        startAssistLocate();
        // locator type of the assist locator
        return 5;
    }

    @Override
    protected void onStop() {
        stopAssistLocate();
    }
}
