/*
 * A process-wide singleton that keeps the stored bundle models in memory and mirrors them to one
 * serialized file in the app's cache directory. startLoad reads that file into memory, and stops
 * reading it once a read has succeeded. addBundle, removeBundle and removeBundleList change the
 * list under the class lock and rewrite the whole file each time. getBundleInfo reduces the list
 * to name and version pairs for the update request, and PicassoZipBundleModel.equals decides which
 * entries count as the same.
 */
package com.dianping.picasso.preload.storage;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.dianping.picasso.preload.log.CodeLogProxy;
import com.dianping.picasso.preload.model.BundleModel;
import com.dianping.picasso.preload.model.PicassoZipBundleModel;
import com.dianping.picasso.preload.utils.CustomObjectInputStream;
import com.dianping.picasso.preload.utils.ExceptionUtils;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储管理
 */

public class PicassoPreloadStorageManager {

    private static final String TAG = "PicassoPreloadStorageManager";
    /**
     * Created lazily on the first getInstance call, using double-checked locking.
     */
    private static PicassoPreloadStorageManager sInstance;

    //存储磁盘路径
    private static final String PICASSO_BUNDLE_FILE = "picasso/bundle";

    private Context mContext;
    //内存缓存
    private List<PicassoZipBundleModel> mBundles = new ArrayList<>();
    /**
     * This is set only after a read succeeds, so a failed read lets a later startLoad try again.
     */
    private boolean isStartLoadSuccess = false;

    private PicassoPreloadStorageManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the caller's
        // context.
        mContext = context.getApplicationContext();
    }

    public static PicassoPreloadStorageManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PicassoPreloadStorageManager.class) {
                if (sInstance == null) {
                    sInstance = new PicassoPreloadStorageManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 读取磁盘数据
     */
    public synchronized void startLoad() {
        // The file is "picasso/bundle" under getCacheDir(). A missing file or a directory leaves
        // the in-memory list as it is.
        File cacheFile = new File(mContext.getCacheDir(), PICASSO_BUNDLE_FILE);
        if (!cacheFile.exists()) {
            return;
        }
        if (!cacheFile.isFile()) {
            return;
        }
        // This takes the same class lock that the add and remove methods use, so a load cannot
        // interleave with a write.
        synchronized (PicassoPreloadStorageManager.class) {
            if (isStartLoadSuccess) {
                CodeLogProxy.getInstance().i(PicassoPreloadStorageManager.class, " startLoad repeat , return");
                return;
            }
            CustomObjectInputStream ois = null;
            try {
                ois = new CustomObjectInputStream(new FileInputStream(cacheFile));
                // This replaces the whole in-memory list with the file's contents, including
                // anything added before the load.
                mBundles = (List<PicassoZipBundleModel>)ois.readObject();
                isStartLoadSuccess = true;
            } catch (Throwable t) {
                CodeLogProxy.getInstance().i(PicassoPreloadStorageManager.class, "startLoad throwable " + ExceptionUtils.throwable2string(t));
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 写入缓存
     */
    @WorkerThread
    public void addBundle(PicassoZipBundleModel model) {
        try {
            // Models without a project name are never stored.
            if (model == null || TextUtils.isEmpty(model.projectName)) {
                return;
            }
            synchronized (PicassoPreloadStorageManager.class) {
                // An existing equal entry is replaced and the new model moves to the end. For
                // example, stored P v1 [a] and new P v2 [a] are equal because their scenes match,
                // so v2 replaces v1.
                if (mBundles.contains(model)) {
                    mBundles.remove(model);
                }
                mBundles.add(model);
                // Every add rewrites the full file while still holding the lock.
                writeToDisk();
            }
        } catch (Exception e) {
            CodeLogProxy.getInstance().e(PicassoPreloadStorageManager.class, "PicassoPreloadStorageManager", "addBundle throwable " + e.toString());
        }

    }

    /**
     * 校验成功删除缓存
     */
    @WorkerThread
    public void removeBundleList(List<PicassoZipBundleModel> bundleList) {
        // An empty input returns at once without touching the file.
        if (mBundles == null || bundleList.isEmpty()) {
            return;
        }
        synchronized (PicassoPreloadStorageManager.class) {
            for (PicassoZipBundleModel model : bundleList) {
                // Entries without a project name are skipped. Each remove deletes only the first
                // equal entry.
                if (!TextUtils.isEmpty(model.projectName)) {
                    mBundles.remove(model);
                }
            }
            // The file is rewritten once, after all the removals.
            writeToDisk();
        }
    }

    @WorkerThread
    public void removeBundle(PicassoZipBundleModel model) {
        if (model == null || TextUtils.isEmpty(model.projectName)) {
            return;
        }
        synchronized (PicassoPreloadStorageManager.class) {
            mBundles.remove(model);
            writeToDisk();
        }
    }

    /**
     * 获取bundle列表，用于上行
     */
    public List<BundleModel> getBundleInfo() {
        List<BundleModel> bundleModels = new ArrayList<>();
        if (mBundles != null && !mBundles.isEmpty()) {
            synchronized (PicassoPreloadStorageManager.class) {
                try {
                    for (PicassoZipBundleModel bundle : mBundles) {
                        // Only the name and version are reported; the url, md5 and scenes stay
                        // local.
                        bundleModels.add(new BundleModel(bundle.projectName, bundle.version));
                    }
                } catch (Exception e) {
                    CodeLogProxy.getInstance().e(PicassoPreloadStorageManager.class, "PicassoPreloadStorageManager", "getBundleInfo  ex is " + ExceptionUtils.throwable2string(e));
                }
            }
        }
        return bundleModels;
    }


    @WorkerThread
    private void writeToDisk() {
        File cacheFile = new File(mContext.getCacheDir(), PICASSO_BUNDLE_FILE);
        if (cacheFile.exists()) {
            // The old file is deleted and its parent directories are created, then the current
            // list is written in full.
            cacheFile.delete();
        }
        cacheFile.getParentFile().mkdirs();
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(cacheFile));
            // The whole list object is written, so the file always mirrors mBundles as it was at
            // the time of writing.
            objectOutputStream.writeObject(mBundles);
            objectOutputStream.flush();
        } catch (Exception e) {
            CodeLogProxy.getInstance().e(PicassoPreloadStorageManager.class, "asyncWriteToDisk happen error :" + e.getMessage());
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
