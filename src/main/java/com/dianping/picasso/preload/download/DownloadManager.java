/*
 * Downloads Picasso zip bundles and loads their scripts into PicassoCache. addDownloadBundle
 * queues new bundle models and drains the queue; each scheduleNextBundle call prepares a target
 * zip file under the cache's picasso/download folder and submits a task to a four-thread pool. The
 * task fetches the zip over HTTP, checks its MD5, unzips it into a fresh timestamped folder under
 * picasso/assets, updates the cache items listed in files.json and the groups listed in
 * groupJsNames.json, then removes the temporary files. Progress is reported through an
 * IPicassoBundleCallback whose onSuccess and onFailure emit timing metrics, register successful
 * bundles and poll for the next queued bundle.
 */
package com.dianping.picasso.preload.download;

import android.content.Context;
import android.support.annotation.MainThread;
import android.text.TextUtils;

import com.dianping.dataservice.http.HttpBodyRequest;
import com.dianping.dataservice.http.HttpResult;
import com.dianping.dataservice.http.impl.SyncHttpService;
import com.dianping.picasso.preload.log.CodeLogProxy;
import com.dianping.picasso.preload.model.GroupModel;
import com.dianping.picasso.preload.model.JsMode;
import com.dianping.picasso.preload.model.PicassoZipBundleModel;
import com.dianping.picasso.preload.monitor.MonitorProxy;
import com.dianping.picasso.preload.network.IPicassoBundleCallback;
import com.dianping.picasso.preload.storage.PicassoPreloadStorageManager;
import com.dianping.picasso.preload.utils.DigestUtil;
import com.dianping.picasso.preload.utils.ExceptionUtils;
import com.dianping.picasso.preload.utils.FileUtil;
import com.dianping.picasso.preload.utils.ZipUtil;
import com.dianping.picassocache.CacheItem;
import com.dianping.picassocache.PicassoCache;
import com.dianping.util.FileSaveUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {

    /**
     * These are the status values passed to the monitor with each download duration: SUCCESS for a
     * completed bundle, FAIL for any failed step.
     */
    private static final int SUCCESS = 200;

    private static final int FAIL = -999;

    /**
     * Both folders sit under the app cache directory, and the constructor creates them if they are
     * missing.
     */
    private final static String DOWNLOAD_BASE_NAME = "picasso/download";
    private final static String ASSETS_BASE_NAME = "picasso/assets";
    private final static String FILE_SUFFIX = ".zip";
    /**
     * Holds pending bundles. addDownloadBundle keeps models equal to a waiting one out of it, and
     * scheduleNextBundle removes entries through poll.
     */
    private final LinkedBlockingQueue<PicassoZipBundleModel> bundlePool = new LinkedBlockingQueue<>();
    /**
     * Runs up to four download tasks at once, so the callbacks run on these pool threads and not
     * on the caller's thread.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private Context mContext;
    private File mAssetFolder;
    private File mDownloadFolder;


    public DownloadManager(Context context) {
        mContext = context.getApplicationContext();
        mDownloadFolder = new File(mContext.getCacheDir(), DOWNLOAD_BASE_NAME);
        if (!mDownloadFolder.exists()) {
            mDownloadFolder.mkdirs();
        }

        mAssetFolder = new File(mContext.getCacheDir(), ASSETS_BASE_NAME);
        if (!mAssetFolder.exists()) {
            mAssetFolder.mkdirs();
        }
    }

    /**
     * The while loop polls and submits every queued bundle before returning, so all of them reach
     * the pool at once and the queue is empty afterwards. Later scheduleNextBundle calls from
     * callbacks find nothing unless more bundles were added since. An empty list submits nothing.
     */
    @MainThread
    public void addDownloadBundle(List<PicassoZipBundleModel> list) {

        for (PicassoZipBundleModel model : list) {
            // contains scans the queue with equals, so a model equal to one still waiting is
            // skipped, while one already polled can be queued again.
            if (!bundlePool.contains(model)) {
                bundlePool.add(model);
            }
        }

        while (!bundlePool.isEmpty()) {
            scheduleNextBundle();
        }
    }

    /**
     * Takes one bundle from the queue; a null poll means the queue is empty and nothing happens.
     */
    private void scheduleNextBundle() {
        final PicassoZipBundleModel picassoZipBundleModel = bundlePool.poll();
        if (picassoZipBundleModel != null) {
            //文件夹下有准备下载的文件 删除 重新下载
            File outPutFile = new File(mDownloadFolder, picassoZipBundleModel.projectName + "_" + picassoZipBundleModel.version + "_" + picassoZipBundleModel.scenes + FILE_SUFFIX);
            // The name joins projectName, version and scenes, so home, 3 and main give
            // home_3_main.zip. A name whose canonical path leaves the download folder, such as one
            // containing ../, is logged and skipped, and the method recurses to the next bundle.
            if (!isInsideFolder(mDownloadFolder, outPutFile)) {
                CodeLogProxy.getInstance().i(DownloadManager.class, picassoZipBundleModel.toString() + " invalid bundle file name");
                scheduleNextBundle();
                return;
            }
            if (outPutFile.exists()) {
                outPutFile.delete();
            }
            // A failed createNewFile is only printed; the task later still writes to the same
            // path.
            try {
                outPutFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            downloadBundleFromURL(picassoZipBundleModel, outPutFile, new IPicassoBundleCallback() {
                // Set in onStart and again in onSuccess or onFailure; their difference, cast to
                // int, is the duration reported to the monitor.
                long startTime = 0;
                long endTime = 0;

                @Override
                public void onStart() {
                    CodeLogProxy.getInstance().i(DownloadManager.class, picassoZipBundleModel.toString() + " start");
                    startTime = System.currentTimeMillis();
                }

                @Override
                public void onDownloadSuccess() {
                    CodeLogProxy.getInstance().i(DownloadManager.class, picassoZipBundleModel.toString() + " download success");
                }

                @Override
                public void onVerificationSuccess() {
                    CodeLogProxy.getInstance().i(DownloadManager.class, picassoZipBundleModel.toString() + " verification success");
                }

                @Override
                public void onUnZipSuccess() {
                    CodeLogProxy.getInstance().i(DownloadManager.class, picassoZipBundleModel.toString() + " unzip success");
                }

                @Override
                public void onSuccess() {
                    endTime = System.currentTimeMillis();
                    // bundleSize must be a decimal string, otherwise Long.parseLong throws
                    // NumberFormatException. Metrics go to a shared key and to a per-project key.
                    long bundleSize = Long.parseLong(picassoZipBundleModel.bundleSize);

                    MonitorProxy.getInstance().doMonitor("picassopredownload", (int) (endTime - startTime), SUCCESS, bundleSize);
                    MonitorProxy.getInstance().doMonitor("picassopredownload_" + picassoZipBundleModel.projectName, (int) (endTime - startTime), SUCCESS, bundleSize);

                    CodeLogProxy.getInstance().i(DownloadManager.class, picassoZipBundleModel.toString() + " success");
                    // Only fully processed bundles are handed to the storage manager. After that,
                    // the next queued bundle, if any, is started from this pool thread.
                    PicassoPreloadStorageManager.getInstance(mContext).addBundle(picassoZipBundleModel);
                    scheduleNextBundle();
                }

                @Override
                public void onFailure(String msg) {
                    endTime = System.currentTimeMillis();
                    long bundleSize = Long.parseLong(picassoZipBundleModel.bundleSize);

                    MonitorProxy.getInstance().doMonitor("picassopredownload", (int) (endTime - startTime), FAIL, bundleSize);
                    MonitorProxy.getInstance().doMonitor("picassopredownload_" + picassoZipBundleModel.projectName, (int) (endTime - startTime), FAIL, bundleSize);

                    CodeLogProxy.getInstance().i(DownloadManager.class, msg + " fail");
                    scheduleNextBundle();
                }
            });
        }
    }

    /**
     * Runs the whole pipeline on mExecutor. Each step reports through the callback, and a failing
     * step returns at once, leaving the zip file and possibly the unzip folder on disk. The zip is
     * deleted before the next download of the same name.
     */
    private void downloadBundleFromURL(final PicassoZipBundleModel bundle, final File outputFile, final IPicassoBundleCallback callback) {
        Runnable downloadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    PicassoCache.instance.init(mContext);
                    if (callback != null) {
                        callback.onStart();
                    }

                    CodeLogProxy.getInstance().i(DownloadManager.class, "downlaod bundle " + bundle.projectName + "_" + bundle.version + "_" + bundle.scenes);
                    // Each task builds its own SyncHttpService over a one-thread executor and
                    // blocks this pool thread on execSync.
                    SyncHttpService httpService = new SyncHttpService(mContext, new ThreadPoolExecutor(1, 1, Integer.MAX_VALUE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
                    HttpResult rsp = httpService.execSync(new HttpBodyRequest(bundle.url, "GET", null));
                    int state = rsp.statusCode();
                    // Any 2xx code counts as success, since for example 200 and 206 both give 2
                    // after integer division. The body is cast to a byte array before it is
                    // written.
                    if (state / 100 == 2) {
                        //下载成功 写入文件
                        if (!FileSaveUtils.writeBytes(outputFile, (byte[]) rsp.result())) {
                            callback.onFailure("download");
                            return;
                        } else {
                            callback.onDownloadSuccess();
                        }
                    } else {
                        callback.onFailure("download");
                        return;
                    }

                    // do a md5 verification task
                    if (!TextUtils.equals(DigestUtil.md5(outputFile), bundle.md5)) {
                        callback.onFailure("md5 verification");
                        return;
                    } else {
                        callback.onVerificationSuccess();
                    }

                    // unzip into a new folder
                    String unzipPath = String.valueOf(System.currentTimeMillis());
                    // The folder name is the current epoch time in milliseconds, so each run
                    // extracts into its own folder under picasso/assets.
                    File unzipDirectory = new File(mAssetFolder, unzipPath);

                    if (!unzipDirectory.exists()) {
                        unzipDirectory.mkdirs();
                    }

                    // ZipUtil.unzip reports failure by returning false.
                    if (!ZipUtil.unzip(outputFile, unzipDirectory)) {
                        callback.onFailure("zip unzip");
                        return;
                    } else {
                        callback.onUnZipSuccess();
                    }

                    //遍历出文件列表 保存cache item

                    Gson gson = new Gson();
                    // files.json is read as a JSON array of JsMode. Empty content only logs, and
                    // the task still goes on to groups and cleanup.
                    String jsString = FileUtil.getFileContent(unzipDirectory.getAbsolutePath() + File.separator + "files.json");
                    if (!TextUtils.isEmpty(jsString)) {
                        // The anonymous TypeToken subclass keeps the List<JsMode> element type, so
                        // Gson builds JsMode objects.
                        List<JsMode> list = gson.fromJson(jsString, new TypeToken<List<JsMode>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            for (JsMode jsMode : list) {
                                CacheItem item = PicassoCache.instance.getCacheItem(jsMode.fileName);
                                // A new item is created for a file the cache has never seen. An
                                // existing item is replaced only when the bundle's version is
                                // newer.
                                if (item == null) {
                                    item = new CacheItem();
                                    updateJSModel(item, jsMode, unzipDirectory);
                                } else {
                                    //如果老的item url字段为空 那个这必是一个没有版本同步的cache校验 直接替换为CachServer的更新时间比较
                                    if (TextUtils.isEmpty(item.url)) {
                                        //js时间为ms 缓存时间为s 需要统一为毫秒
                                        if (PicassoCache.instance.getRecordTime() * 1000L < Long.parseLong(jsMode.version)) {
                                            // For example, a record time of 1,000 s becomes
                                            // 1,000,000 ms, so a version of 1,000,500 triggers the
                                            // update while 999,000 does not. version must parse as
                                            // a long.
                                            updateJSModel(item, jsMode, unzipDirectory);
                                        } else {
                                            CodeLogProxy.getInstance().i(DownloadManager.class, "picasso cache no need update");
                                        }
                                    } else {
                                        // A non-empty url holds the version string that
                                        // updateJSModel stored last time, so the versions are
                                        // compared as longs: stored 5 and new 7 update, equal
                                        // values do not.
                                        if (Long.parseLong(item.url) < Long.parseLong(jsMode.version)) {
                                            updateJSModel(item, jsMode, unzipDirectory);
                                        } else {
                                            CodeLogProxy.getInstance().i(DownloadManager.class, "picasso cache no need update");
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        CodeLogProxy.getInstance().i(DownloadManager.class, "files.json content is null");
                    }

                    //读取分组列表 保存分组

                    String groupStr = FileUtil.getFileContent(unzipDirectory.getAbsolutePath() + File.separator + "groupJsNames.json");
                    // groupJsNames.json lists group names with their values; every entry is saved
                    // through saveGroup without any version check.
                    if (!TextUtils.isEmpty(groupStr)) {
                        List<GroupModel> list = gson.fromJson(groupStr, new TypeToken<List<GroupModel>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            for (GroupModel g : list) {
                                PicassoCache.instance.saveGroup(g.group, g.value);
                            }
                        }
                    }

                    // Both the zip and the extracted folder are deleted only on this path, after
                    // all cache and group updates.
                    FileUtil.forceDelete(outputFile);
                    FileUtil.deleteDirectory(unzipDirectory);
                    // onSuccess runs inside the try, so an exception it throws, such as one from
                    // parsing bundleSize, is caught below and also reported through onFailure with
                    // all.
                    if (callback != null) {
                        callback.onSuccess();
                    }

                } catch (Exception e) {
                    // Any exception from parsing, I/O or the cache ends the task here and is
                    // reported as the step all.
                    CodeLogProxy.getInstance().e(DownloadManager.class, "download task happen error " + ExceptionUtils.throwable2string(e));
                    if (callback != null) {
                        callback.onFailure("all");
                    }
                }

            }
        };

        mExecutor.submit(downloadTask);
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator keeps a sibling such as picasso/download2 from matching
            // picasso/download. An IOException while resolving paths counts as outside.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * zipFile is the extracted folder, and a file name such as a/b.js is read there as a#b.js
     * because each separator is replaced with #. filePath takes the MD5 from files.json, md5 takes
     * the result of extractHeaders on the file content, and url takes the version that later
     * comparisons parse as a long.
     */
    private void updateJSModel(CacheItem item, JsMode jsModel, File zipFile) {
        String filePathSeparator = "#";
        item.filePath = jsModel.md5;
        item.key = jsModel.fileName;
        String url = zipFile.getAbsolutePath() + File.separator + jsModel.fileName.replaceAll(File.separator, filePathSeparator);
        item.md5 = PicassoCache.instance.extractHeaders(FileUtil.getFileContent(url), (Map) null);
        item.url = jsModel.version;
        item.valid = true;
        PicassoCache.instance.saveCacheItem(item);
    }
}
