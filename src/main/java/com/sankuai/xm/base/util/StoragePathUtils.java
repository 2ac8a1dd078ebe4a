/*
 * Reports an external storage state string, falling back to reflective StorageManager calls when
 * the public Environment query throws; the result is null when both paths fail.
 */
package com.sankuai.xm.base.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

public class StoragePathUtils {

    public static String getStorageState(Context context) {
        String storageState = null;
        try {
            storageState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
            // Only reached when Environment.getExternalStorageState throws; the fallback needs a
            // Context to obtain the storage service.
            storageState = findSecondaryStorageState(context);
        }
        return storageState;
    }

    private static String findSecondaryStorageState(Context context) {
        String state = null;
        try {
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Method getVolumeState = mStorageManager.getClass().getMethod("getVolumeState", String.class);
            Class<?> storageValumeClazz = Class.forName("android.os.storage.StorageVolume");
            storageValumeClazz.getMethod("isRemovable");
            Method getPath = storageValumeClazz.getMethod("getPath");
            // getVolumeList and getVolumeState are reached by reflection; the state of the first
            // listed volume is returned, and a null or empty volume list gives null.
            Object[] result = (Object[]) getVolumeList.invoke(mStorageManager);
            state = result != null && 0 < result.length ? (String) getVolumeState.invoke(mStorageManager, (String) getPath.invoke(result[0])) : null;
        } catch (Throwable throwable) {
            // any reflection failure leaves the state null
        }
        return state;
    }
}
