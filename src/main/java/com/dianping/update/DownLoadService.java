/*
 * Downloads an app update as a started service and verifies it before offering it for install. A
 * start intent either cancels the active download, or checks the url against the allowed hosts,
 * picks internal or external storage by free space and permission, and enqueues the file with the
 * system DownloadManager. An Rx interval polls the download row every 500 ms and pushes
 * percentages to the update controller; a completion receiver then reads the final status. A
 * successful file is SHA-1 checked on a one-thread executor, whose result comes back through a
 * main-thread Handler that sets status, notifies and stops the service.
 */
package com.dianping.update;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.dianping.codelog.CodeLogger;
import com.dianping.update.core.UpdateController;
import com.dianping.update.core.UpdateHosts;
import com.dianping.update.core.UpdateManager;
import com.dianping.update.download.DownloadManager2;
import com.dianping.update.download.DownloadListener.CompletionType;
import com.dianping.update.download.DownloadListener.UpdateStatus;
import com.dianping.update.utils.ApkFileUtils;
import com.dianping.update.utils.FileSha1Checker;
import com.dianping.util.ForegroundHelper;
import com.dianping.util.PermissionUtil;
import com.dianping.util.TimeUtil;

import java.io.File;
import java.net.URI;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements UpdateHosts, which supplies the HOSTS array that isValidUrl matches download hosts
 * against.
 */
public class DownLoadService extends Service implements UpdateHosts {

    /**
     * These values are compared with the "action" extra inside the start intent's bundle, not with
     * Intent.getAction(); createRetryIntent puts DOWNLOAD_ACTION there so a retry starts a fresh
     * download.
     */
    private static final String DOWNLOAD_ACTION = "com.dianping.app.SystemUpgradeService.DOWNLOAD";
    private static final String CANCEL_ACTION = "com.dianping.app.SystemUpgradeService.CANCEL";

    /**
     * Codes that ApkVerifyTask posts from the executor thread to handler, which runs the result on
     * the main thread.
     */
    private static final int MSG_VERIFY_FAIL = 8;
    private static final int MSG_VERIFY_SUCCESS = 9;

    /**
     * Set to false in onCreate and true in onDestroy, so other code can tell whether an instance
     * is running without holding a reference to it.
     */
    public static boolean serviceDestroyed = true;

    /**
     * Assigned outside this class; enqueueDownload builds the default file name as prefix +
     * versionCode + ".apk", e.g. prefix "app_" and versionCode 120 give "app_120.apk", whenever
     * the intent carries no "name".
     */
    public static String apkNamePrefix;

    /**
     * The "app_update" preferences hold versionCode, isExter, autowifi and installPath; every
     * write uses commit(), so it is stored before the next step runs.
     */
    private SharedPreferences prefs;

    /**
     * The handler receives the result of the verification of the downloaded
     * apk file.
     */
    private Handler handler = new Handler() {

        /**
         * {@link #MSG_VERIFY_FAIL} means the verification failed, every other
         * message is treated as a successful verification.
         */
        @Override
        public void handleMessage(Message msg) {
            // A null message gives what = 0, which is not MSG_VERIFY_FAIL, so it takes the success
            // branch.
            int what = (msg != null) ? msg.what : 0;

            if (what == MSG_VERIFY_FAIL) {
                CodeLogger.error(DownLoadService.class, "check download file fail");
                // The retry button restarts this service with the same url and type through
                // createRetryIntent.
                showNotification(appName + "\u66f4\u65b0", "\u6821\u9a8c\u6587\u4ef6\u5931\u8d25", true, createRetryIntent());
                if (getUpdateConfig().getMonitor() != null) {
                    // Reports status 402 with the milliseconds since startTime; the same pv4 call
                    // shape is used for every outcome code in this class.
                    getUpdateConfig().getMonitor().pv4(0, "home_update", 0, 0, 402, 0, 0, getDownloadElapsed(), null, null);
                }
                // Removes whatever file installPath points at; ApkVerifyTask has already deleted
                // the file that failed the check and writes installPath only on success.
                ApkFileUtils.deleteFile(getInstallUri().getPath());
                // Progress is pushed to 100 before the status is changed, in both branches, so
                // listeners see a finished bar either way.
                getUpdateConfig().getProgressCallback().onProgress(100);
                getUpdateConfig().setDownloadStatus(UpdateStatus.DOWNLOAD_FAIL);

            } else {
                Log.d("DownLoadService", "check download file success");
                if (getUpdateConfig().getMonitor() != null) {
                    getUpdateConfig().getMonitor().pv4(0, "home_update", 0, 0, 201, 0, 0, getDownloadElapsed(), null, null);
                }
                //取消更新notification
                cancelNotification();
                getUpdateConfig().getProgressCallback().onProgress(100);
                getUpdateConfig().setDownloadStatus(UpdateStatus.DOWNLOAD_SUCCESS);
                // The install dialog appears only when UpdateManager holds an activity; otherwise
                // only the status and callback record the success.
                if (UpdateManager.getInstance().getActivity() != null) {
                    dialog = UpdateDialogs.createDownloadDialog(UpdateManager.getInstance().getActivity(), CompletionType.COMPLETE);
                    dialog.show();
                }
            }
            // Both branches end the service once the check is handled; onDestroy then shuts the
            // verification executor down.
            stopSelf();
        }
    };

    /**
     * The download id
     */
    private long downloadId;
    /**
     * -1 means no active download. enqueueDownload sets it to the new id and checkDownloadStatus
     * resets it on success or failure, so a cancel only removes a download still in progress;
     * downloadId keeps the last id for queries and notification ids.
     */
    private long currentDownloadId = -1;
    /**
     * The progress of the download (the maximum is 100).
     */
    private int progress;

    /**
     * The system download manager.
     */
    private DownloadManager downloadManager;
    /**
     * One query object is reused; its id filter is set again before every use in
     * startProgressPolling and checkDownloadStatus.
     */
    private DownloadManager.Query downloadQuery;
    /**
     * Built once by showNotification; later calls only change its texts and retry button.
     */
    private Notification notification;

    /**
     * The objects of this class is used to cancel/update progress notification.
     */
    private NotificationManager notificationManager;

    /**
     * Starts as "" and keeps that value when the config has no name, so titles are built from
     * appName without a null check.
     */
    private String appName = "";
    /**
     * The url of the file to be downloaded.
     */
    private String downloadUrl;

    /**
     * The type of the download.
     */
    private int downloadType;

    /**
     * The type of storage location used for downloading the update file.
     */
    private int storageLocation;

    /**
     * The context for this servce
     */
    private Context baseContext;
    /**
     * Install dialog created by handler after a successful check.
     */
    private Dialog dialog;

    /**
     * Progress poller from startProgressPolling; it is replaced on each new download and
     * unsubscribed on cancel, success and failure.
     */
    Subscription downloadSubscription;
    /**
     * Set in onStartCommand for DOWNLOAD_ACTION; getDownloadElapsed measures every reported
     * duration from here.
     */
    private long startTime;
    /**
     * One worker thread with a queue of 4; when the queue is full, CallerRunsPolicy runs the
     * verification on the submitting thread, which is the receiver's main thread.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(4), new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * The receiver to receive the broadcasts the download manager send. Now it
     * only processes the broadcast the
     * {@link DownloadManager#ACTION_DOWNLOAD_COMPLETE}, which will be send by
     * the download manager when it finishes the download.
     */
    private BroadcastReceiver completeReceiver = new BroadcastReceiver() {

        // The download id carried by the broadcast is not read; checkDownloadStatus queries by the
        // stored downloadId instead.
        @Override
        public void onReceive(Context context, Intent intent) {
            checkDownloadStatus();
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Started-only service: returning null means clients cannot bind to it.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void onCreate() {
        super.onCreate();
        // Kept for later use by the service; read here before anything else runs.
        baseContext = getBaseContext();

        CodeLogger.info(DownLoadService.class, "onCreate");
        serviceDestroyed = false;
        // API 26 and later go through ForegroundHelper; older versions call startForeground with
        // id 0 and an empty Notification, and any Throwable there is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ForegroundHelper.startForeground(this);
        } else {

            try {
                startForeground(0, new Notification());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Preferences and notification manager are set up here, before any start command can read
        // or write them.
        prefs = getSharedPreferences("app_update", MODE_PRIVATE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (getUpdateConfig().getConfig().appName != null) {
            appName = getUpdateConfig().getConfig().appName;
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d("DownLoadService", "intent=" + intent + " action=" + (intent == null ? "null" : intent.getAction()) + " flags=" + flags
                + " startId=" + startId);
        // Fetched on every start command, so the cancel branch has it even when this instance
        // never started a download.
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        if (null != intent) {
            Bundle bundle = intent.getExtras();

            // With no extras the url, action, path and name become "" and type 1, so neither
            // branch matches; with extras but no "type" key, Bundle.getInt gives 0.
            downloadUrl = bundle != null ? bundle.getString("url") : "";
            downloadType = bundle != null ? bundle.getInt("type") : 1;
            String action = bundle != null ? bundle.getString("action") : "";
            String path = bundle != null ? bundle.getString("path") : "";
            String name = bundle != null ? bundle.getString("name") : "";

            //取消升级
            if (CANCEL_ACTION.equals(action)) {

                // The remove, unsubscribe and unregister share one try, so an exception in an
                // early step skips the later ones and is only logged; the service stops in every
                // case.
                if (currentDownloadId != -1) {
                    CodeLogger.info(DownLoadService.class, "cancel download " + currentDownloadId);
                    try {
                        downloadManager.remove(currentDownloadId);
                        if (!downloadSubscription.isUnsubscribed()) {
                            downloadSubscription.unsubscribe();
                        }
                        unregisterReceiver(completeReceiver);
                    } catch (Exception ex) {
                        CodeLogger.error(DownLoadService.class, "Update cancel fail," + "Exception is:" + ex.toString());
                    }
                }
                stopSelf();

            } else if (DOWNLOAD_ACTION.equals(action)) {
                CodeLogger.info(DownLoadService.class, "start app update service, type =  " + downloadType);
                // Timed before the url and space checks, so elapsed values include them.
                startTime = TimeUtil.now();
                startDownload(downloadUrl, path, name);
            }
        }

        // With START_STICKY the system may recreate the service with a null intent, which the null
        // check above turns into a no-op.
        return START_STICKY;
    }

    /**
     * {@inheritDoc}
     */
    public void onDestroy() {
        CodeLogger.info(DownLoadService.class, "downLoadService onDestroy");
        serviceDestroyed = true;
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Starts the download. The method also decides the storage location of the
     * downloaded file and stops the service if the url is not valid or there
     * is not enough space.
     *
     * @param url in this url download apk
     */
    private void startDownload(final String url, final String path, final String name) {
        // An invalid url reports 402, shows a notification without retry and stops at once.
        if (!isValidUrl(url)) {
            CodeLogger.error(DownLoadService.class, appName + " url is null or not valid");
            if (getUpdateConfig().getMonitor() != null) {
                getUpdateConfig().getMonitor().pv4(0, "home_update", 0, 0, 402, 0, 0, getDownloadElapsed(), null, null);
            }
            showNotification(appName + "\u66f4\u65b0", "\u975e\u6cd5\u4e0b\u8f7d\u5730\u5740", false, null);
            stopSelf();
            return;
        }

        // Internal storage is tried first: location 0 measures getFilesDir, location 1 the
        // external storage root, and each needs 80 MiB free.
        if (hasEnoughSpace(0)) {
            //优选内部存储空间
            storageLocation = 0;
            downloadApk(url, path, name);

        } else if (hasEnoughSpace(1)) {

            // External storage is used directly only when both read and write permission are
            // already granted; otherwise the permission request below decides.
            if (hasStoragePermission()) {
                //内部空间不足，检查外部存储空间权限
                storageLocation = 1;
                downloadApk(url, path, name);

            } else {
                //内部空间不足，外部存储空间权限申请,回调方法中直接开始下载
                PermissionUtil.PermissionCallback permissionCallback = new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                        // Index 0 is read and index 1 write, matching the order of the requested
                        // array; either one granted starts the external download.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                            CodeLogger.info(DownLoadService.class, "permisssion success,start download apk");
                            storageLocation = 1;
                            downloadApk(url, path, name);
                        } else {
                            CodeLogger.error(DownLoadService.class, "download fail because permisssion fail");
                            if (getUpdateConfig().getMonitor() != null) {
                                getUpdateConfig().getMonitor().pv4(0, "home_update", 0, 0, 401, 0, 0, getDownloadElapsed(), null, null);
                            }
                            showNotification("\u66f4\u65b0\u5305\u65e0\u6cd5\u4e0b\u8f7d", "\u8bf7\u5728\u624b\u673a\u7684\u201c\u8bbe\u7f6e->\u5e94\u7528->" + appName
                                            + "->\u6743\u9650\u201d\u9009\u9879\u4e2d\uff0c\u5141\u8bb8" + appName + "\u8bbf\u95ee\u60a8\u7684\u5b58\u50a8\u7a7a\u95f4", true,
                                    createRetryIntent());
                            stopSelf();
                        }
                    }
                };
                // Request code 323 tags this request; the callback runs later, so startDownload
                // returns now and the service stays alive until the callback downloads or stops
                // it.
                PermissionUtil.getInstance().requestPermissions(this, 323, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new String[]{"\u5e94\u7528\u5347\u7ea7\u9700\u8981\u8bbf\u95ee\u624b\u673a\u5b58\u50a8\u7a7a\u95f4\u6743\u9650", ""}, permissionCallback);
            }
        } else {
            // Neither location has 80 MiB, so a notification without retry is shown and the
            // service stops.
            CodeLogger.error(DownLoadService.class, "download not has enough room");
            showNotification(Html.fromHtml("<font color=#ff0000>\u5269\u4f59\u7a7a\u95f4\u4e0d\u8db3</font>"), "\u8bf7\u786e\u4fdd\u5b58\u50a8\u7a7a\u95f4\u5927\u4e8e80M", false, null);
            stopSelf();
        }
    }

    /**
     * Download apk
     */
    private void downloadApk(final String url, final String path, final String name) {
        // Any exception from enqueueDownload, such as a bad destination, logs and stops the
        // service.
        if (isDownloadManagerEnabled()) {
            try {
                enqueueDownload(url, path, name);
            } catch (Exception e) {
                CodeLogger.error(DownLoadService.class, "Update downloadManager error:" + e.toString());
                Log.e("DownLoadService", "Update downloadManager error");
                e.printStackTrace();
                stopSelf();
            }
        } else {
            Log.e("DownLoadService", "User stop downloadManager");
            CodeLogger.error(DownLoadService.class, "User stop downloadManager");
            //引导用打开下载管理器
            if (downloadType == 0) {
                CodeLogger.error(DownLoadService.class, "User stop downloadManager, go to com.android.providers.downloads");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse("package:" + "com.android.providers.downloads");
                intent.setData(uri);
                startActivity(intent);
            }

            // Every type stops the service when the download manager is disabled.
            stopSelf();
        }
    }

    /**
     * Starts the download task by passing the download URI and other parameters
     * to the download manager. Subscribes to the download manager broadcast so
     * that it will get notified if the file is downloaded.
     *
     * @param url
     */
    private void enqueueDownload(String url, String path, String name) throws Exception {
        String title;
        // Looks up a name for downloadType used only in the log line; an unknown type logs "".
        title = DownloadManager2.typeNames.containsKey(downloadType) ? DownloadManager2.typeNames.get(downloadType) : "";
        CodeLogger.info(DownLoadService.class, "start download apk " + title + " url:" + url);
        DownloadManager.Request downloadRequest = new DownloadManager.Request(Uri.parse(url));
        // Roaming is never allowed; types 1 and 2 are further limited to Wi-Fi below, while type 0
        // may use any non-roaming network.
        downloadRequest.setAllowedOverRoaming(false);

        // 只在WiFi下进行下载
        if ((downloadType == 2) || (downloadType == 1)) {
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        // 类型0在状态栏显示下载通知，其余类型隐藏
        downloadRequest.setNotificationVisibility(downloadType == 0 ? DownloadManager.Request.VISIBILITY_VISIBLE : DownloadManager.Request.VISIBILITY_HIDDEN);
        downloadRequest.setTitle(appName + "\u66f4\u65b0");
        downloadRequest.setVisibleInDownloadsUi(true);

        // An empty path falls back to the standard Downloads subdirectory.
        if (TextUtils.isEmpty(path)) {
            path = Environment.DIRECTORY_DOWNLOADS;
        }

        if (TextUtils.isEmpty(name)) {
            name = apkNamePrefix + getUpdateConfig().getConfig().versionCode + ".apk";

        }
        // Location 1 writes to the public external directory, which needs the storage permission;
        // location 0 writes to this app's own external files directory.
        if (storageLocation == 1) {
            Log.d("DownLoadService", "DOWNLOAD_LOCATION_EXTERNAL");
            downloadRequest.setDestinationInExternalPublicDir(path, name);
        } else {
            Log.d("DownLoadService", "DOWNLOAD_LOCATION_INTERNAL");
            downloadRequest.setDestinationInExternalFilesDir(this, path, name);
        }

        // autowifi is stored true only for type 2, though types 1 and 2 are both limited to Wi-Fi.
        saveAutoWifi(downloadType == 2);
        if (getUpdateConfig().getMonitor() != null) {
            // Status 100 is reported before enqueueing, so it is sent even when enqueue then
            // throws.
            getUpdateConfig().getMonitor().pv4(0, "home_update", 0, 0, 100, 0, 0, getDownloadElapsed(), null, null);
        }
        // The id must be stored before saveVersionInfo and startProgressPolling, since polling
        // filters by downloadId; the receiver is registered last, after the poller is running.
        downloadId = downloadManager.enqueue(downloadRequest);
        currentDownloadId = downloadId;
        saveVersionInfo();
        getUpdateConfig().setDownloadStatus(UpdateStatus.DOWNLOADING);
        startProgressPolling();
        registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private void saveVersionInfo() {
        // Records the version code and whether the file went to external storage, so a later
        // reader knows where to look.
        prefs.edit().putInt("versionCode", getUpdateConfig().getConfig().versionCode).putBoolean("isExter", storageLocation == 1).commit();
    }

    private void startProgressPolling() {
        // Created lazily because startProgressPolling and checkDownloadStatus may each run first.
        if (downloadQuery == null) {
            downloadQuery = new DownloadManager.Query();
        }
        downloadQuery.setFilterById(downloadId);

        // Any earlier poller is cancelled so only one interval runs per service, even when a
        // second DOWNLOAD_ACTION arrives.
        if (downloadSubscription != null && !downloadSubscription.isUnsubscribed()) {
            downloadSubscription.unsubscribe();
        }

        // 查询下载的进度
        downloadSubscription = Observable.interval(0, 500, TimeUnit.MILLISECONDS).onBackpressureDrop().map(new Func1<Long, Integer>() {

            @Override
            public Integer call(Long arg0) {
                Cursor c = downloadManager.query(downloadQuery);

                if (c != null && c.moveToFirst()) {
                    int downloadBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int totalBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // Float division avoids integer truncation before scaling, e.g. 2,500,000 of
                    // 10,000,000 bytes gives 0.25 * 100 = 25; a missing row leaves the previous
                    // value.
                    progress = (int) ((float) downloadBytes / (float) totalBytes * 100);
                }
                if (c != null) {
                    c.close();
                }

                // Returns the field, so a tick with no row repeats the last known percentage.
                return progress;
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {

            @Override
            public void onError(Throwable e) {
                // An error ends the Rx stream, so no further progress is delivered for this
                // download.
                CodeLogger.error(DownLoadService.class, "notifyDownloadProcess", e.toString());
            }

            @Override
            public void onCompleted() {
                Log.i("DownLoadService", "DownloadService: complete download");
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.i("DownLoadService", "DownloadService: start download");
            }

            @Override
            public void onNext(Integer progress) {
                // Runs on the main thread because of observeOn, so callbacks may touch UI.
                updateProgress(progress);
            }

            void updateProgress(Integer progress) {
                // The progress callback is called without a null check, while the download task is
                // optional.
                getUpdateConfig().getProgressCallback().onProgress(progress);
                if (getUpdateConfig().getDownloadTask() != null) {
                    getUpdateConfig().getDownloadTask().onUpdateStatus(UpdateStatus.DOWNLOADING, progress);
                }
            }
        });
    }

    /**
     * Checks the status of the download activity. This method is called after
     * the completeReceiver gets a notification about the completion of the
     * download.
     */
    private void checkDownloadStatus() {
        // Runs on the main thread from completeReceiver and needs downloadManager and downloadId
        // set by an earlier enqueue.
        if (downloadQuery == null) {
            downloadQuery = new DownloadManager.Query();
        }
        downloadQuery.setFilterById(downloadId);

        Cursor c = downloadManager.query(downloadQuery);
        // Paused, pending and running states are only logged; the receiver stays registered for
        // the next broadcast.
        if (c.moveToFirst()) {
            int downStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (downStatus) {
                case DownloadManager.STATUS_PAUSED:
                    Log.d("DownLoadService", "downStatus:STATUS_PAUSED:" + downloadId);
                    break;

                case DownloadManager.STATUS_PENDING:
                    Log.d("DownLoadService", "downStatus:STATUS_PENDING:" + downloadId);
                    break;

                case DownloadManager.STATUS_RUNNING:
                    Log.d("DownLoadService", "downStatus:STATUS_RUNNING:" + downloadId);
                    break;

                case DownloadManager.STATUS_SUCCESSFUL:
                    //下载成功，checksum
                    Log.d("DownLoadService", "downStatus:STATUS_SUCCESSFUL:" + downloadId);
                    if (getUpdateConfig().getMonitor() != null) {
                        getUpdateConfig().getMonitor().pv4(0, "home_update", 0, 0, 200, 0, 0, getDownloadElapsed(), null, null);
                    }
                    // Reset before verifying so a later cancel does not remove a finished
                    // download.
                    currentDownloadId = -1;
                    // The local URI is a file URI string, which ApkVerifyTask parses with
                    // java.net.URI.
                    verifyDownloadedFile(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                    // Polling stops once the final status is known; handler later pushes 100
                    // itself.
                    if (!downloadSubscription.isUnsubscribed()) {
                        downloadSubscription.unsubscribe();
                    }
                    try {
                        unregisterReceiver(completeReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case DownloadManager.STATUS_FAILED:
                    //下载失败，重试
                    Log.d("DownLoadService", "downStatus:STATUS_FAILED:" + downloadId);
                    CodeLogger.error(DownLoadService.class, "download apk file:" + downloadUrl);
                    if (getUpdateConfig().getMonitor() != null) {
                        getUpdateConfig().getMonitor().pv4(0, "home_update", 0, 0, 400, 0, 0, getDownloadElapsed(), null, null);
                    }
                    // Reset so a later cancel does not act on the failed download.
                    currentDownloadId = -1;
                    showNotification("\u66f4\u65b0\u5305\u4e0b\u8f7d\u5931\u8d25", "\u8bf7\u68c0\u67e5\u7f51\u7edc\u540e\u91cd\u8bd5", true, createRetryIntent());
                    if (!downloadSubscription.isUnsubscribed()) {
                        downloadSubscription.unsubscribe();
                    }
                    // On failure the last polled percentage is reported, not 100.
                    getUpdateConfig().getProgressCallback().onProgress(progress);
                    getUpdateConfig().setDownloadStatus(UpdateStatus.DOWNLOAD_FAIL);
                    try {
                        unregisterReceiver(completeReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopSelf();
                    break;
            }
        }
        // The cursor is closed on every outcome, including when no row matches.
        c.close();
    }

    private void verifyDownloadedFile(String path) {
        // Shows a notification without retry while the check runs, then hands the file to the
        // executor; the result arrives later through handler.
        showNotification(appName + "\u66f4\u65b0", "\u4e0b\u8f7d\u5b8c\u6210 \u6b63\u5728\u6821\u9a8c...", false, null);
        //下载完成，sha1校验
        executor.submit(new ApkVerifyTask(path));
    }

    /**
     * Runs on the executor thread; it only touches prefs and posts the result to handler, leaving
     * all UI and status work to the main thread.
     */
    private class ApkVerifyTask implements Runnable {

        String path;

        ApkVerifyTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            Log.d("DownLoadService", "start to check,path = " + path);
            boolean success = false;
            File file = null;
            try {
                // A malformed URI or any exception while hashing counts as a failed check.
                file = new File(new URI(path));
                success = FileSha1Checker.verifySha1(file, getUpdateConfig().getConfig().sha1);
            } catch (Exception e) {
                success = false;
            }
            // A file that fails the check is deleted here, before the failure is reported.
            if (!success && file != null && file.exists()) {
                file.delete();
            }
            Log.d("DownLoadService", "check result=" + success);
            if (success) {
                // installPath is committed before the message is sent, so the main thread can read
                // it through getInstallUri.
                prefs.edit().putString("installPath", path).commit();
                handler.sendEmptyMessage(MSG_VERIFY_SUCCESS);
            } else {
                handler.sendEmptyMessage(MSG_VERIFY_FAIL);
            }
        }
    }

    /**
     * Creates the {@link PendingIntent} which starts this service again to
     * retry the download when the user clicks the retry button in the
     * notification.
     */
    PendingIntent createRetryIntent() {
        // The retry intent carries no path or name, so a retry uses the Downloads directory and
        // the default file name.
        Intent retryIntent = new Intent(this, DownLoadService.class);
        retryIntent.putExtra("url", downloadUrl);
        retryIntent.putExtra("type", downloadType);
        retryIntent.putExtra("action", DOWNLOAD_ACTION);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new retry intent replaces the extras
        // of the earlier one.
        return PendingIntent.getService(this, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private UpdateController getUpdateConfig() {
        // Looked up on each call, so it always reflects UpdateManager's current controller.
        return UpdateManager.getInstance().getController();
    }

    /**
     * Milliseconds since startTime, e.g. start 1000 and now 4500 give 3500; a clock that has not
     * moved forward gives 0.
     */
    public int getDownloadElapsed() {
        long endTime = TimeUtil.now();
        if (endTime > startTime) {
            return (int) (endTime - startTime);
        }
        return 0;
    }

    private boolean hasStoragePermission() {
        boolean readPermission = PermissionUtil.hasPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean writePermission = PermissionUtil.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions must be held; either one alone counts as missing.
        return readPermission && writePermission;
    }

    /**
     * Any location other than 0 measures external storage; the threshold 80L << 20 is 83,886,080
     * bytes.
     */
    boolean hasEnoughSpace(int location) {
        String path;
        if (location == 0) {
            path = getFilesDir().getAbsolutePath();
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        CodeLogger.info(DownLoadService.class, "check path=" + path);
        // check space
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return (getAvailableBytes2(path) >= (80L << 20));
        } else {
            return (getAvailableSizeLegacy(path) >= (80L << 20));
        }
    }

    /**
     * Both values are widened to long before multiplying, so the product of int block count and
     * size does not overflow.
     */
    private long getAvailableSizeLegacy(String path) {
        // Use old API
        StatFs stat = new StatFs(path);
        long availableBlocks = stat.getAvailableBlocks();
        long blockSize = stat.getBlockSize();
        return availableBlocks * blockSize;
    }

    /**
     * Called only on API 18 and above, as hasEnoughSpace checks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private long getAvailableBytes2(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBytes();
    }

    private static final int NOTIFICATION_ID = 0;

    /**
     * Only type 0 shows notifications; other types stay silent. The id is (int) downloadId, so
     * before any enqueue it is 0, and later calls replace the same notification.
     */
    private void showNotification(CharSequence title, String notificationText, boolean showRetry, PendingIntent pendingIntent) {
        if (downloadType == 0) {
            if (notification == null) {
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.update_notification);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

                if (getUpdateConfig().getConfig().smallIcon != 0) {
                    builder.setSmallIcon(getUpdateConfig().getConfig().smallIcon);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder.setSmallIcon(R.drawable.update_notification_white_icon);
                    } else {
                        builder.setSmallIcon(R.drawable.update_app_icon);
                    }
                }
                if (getUpdateConfig().getConfig().icon != 0) {
                    remoteViews.setImageViewResource(R.id.icon, getUpdateConfig().getConfig().icon);
                }
                builder.setContent(remoteViews);
                // Tapping the body sends a PendingIntent with request code NOTIFICATION_ID
                // wrapping an empty Intent.
                builder.setContentIntent(PendingIntent.getService(this, NOTIFICATION_ID, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
                notification = builder.build();

            }
            notification.contentView.setTextViewText(R.id.title, title);
            notification.contentView.setTextViewText(R.id.notificationText, notificationText);
            // The retry button shows only when asked for and an intent is given; otherwise it is
            // hidden, so an earlier retry button never lingers.
            if (showRetry && pendingIntent != null) {
                notification.contentView.setViewVisibility(R.id.button_retry, View.VISIBLE);
                notification.contentView.setOnClickPendingIntent(R.id.button_retry, pendingIntent);
            } else {
                notification.contentView.setViewVisibility(R.id.button_retry, View.GONE);
            }
            notificationManager.notify((int) downloadId, notification);
        }
    }


    /**
     * Delete notification
     */
    private void cancelNotification() {

        // Uses the same (int) downloadId as showNotification, so it must run before downloadId
        // changes.
        notificationManager.cancel((int) downloadId);
    }

    /**
     * 检测系统下载管理器是否启用
     */
    private boolean isDownloadManagerEnabled() {
        boolean result = true;
        try {
            String packageName = "com.android.providers.downloads";
            // 系统下载管理器的包名
            int state = getPackageManager().getApplicationEnabledSetting(packageName);
            // Any of the three disabled states counts as disabled; an exception, such as the
            // package being absent, also returns false.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                // 系统下载管理器被禁用
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private void saveAutoWifi(final boolean bool) {
        prefs.edit().putBoolean("autowifi", bool).commit();
    }

    protected Uri getInstallUri() {
        // Reads the path ApkVerifyTask saved after a successful check.
        return Uri.parse(prefs.getString("installPath", ""));
    }

    /**
     * A url passes when its lowercased host equals an allowed entry or ends with "." plus it, e.g.
     * host "a.b.c" matches entry "b.c", but "xb.c" does not; empty entries are skipped, and an
     * empty url or host fails.
     */
    private boolean isValidUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String host;
            try {
                host = new URI(url.trim()).getHost();
            } catch (Exception e) {
                return false;
            }
            if (TextUtils.isEmpty(host)) {
                return false;
            }
            host = host.toLowerCase();
            for (String s : HOSTS) {
                if (TextUtils.isEmpty(s)) {
                    continue;
                }
                String allowed = s.toLowerCase();
                if (host.equals(allowed) || host.endsWith("." + allowed)) {
                    return true;
                }
            }
        }
        return false;
    }

}
