/*
 * Starts and cancels file uploads and downloads that run on IoTaskScheduler threads. Each start
 * method checks its arguments, then, while holding the manager's lock, rejects a key already in
 * the inherited task map, takes the next value of the shared sequence as request id, builds the
 * task and its context, and registers it. After the lock is released it calls onStateChanged with
 * state 3 and schedules a runnable that starts the task. When start() returns, the runnable
 * removes the task unless its state is 4. Such tasks stay in the map until cancelUpload or
 * cancelDownload removes them.
 */
package com.sankuai.xm.file.transfer;

import android.text.TextUtils;

import com.sankuai.xm.file.transfer.download.im.DownloadFile;
import com.sankuai.xm.file.transfer.download.im.DownloadFileResumable;
import com.sankuai.xm.file.transfer.download.im.DownloadPathFile;
import com.sankuai.xm.file.transfer.download.im.DownloadUriFile;
import com.sankuai.xm.file.transfer.download.im.ImDownloadTask;
import com.sankuai.xm.file.transfer.upload.HttpFileUploadTask;
import com.sankuai.xm.file.transfer.upload.im.ImDirectUpload;
import com.sankuai.xm.file.transfer.upload.im.ImLargeFlaggedUpload;
import com.sankuai.xm.file.transfer.upload.im.ImLargeResumableUpload;
import com.sankuai.xm.file.transfer.upload.im.ImLargeUpload;
import com.sankuai.xm.file.transfer.upload.im.ImSmallResumableUpload;
import com.sankuai.xm.file.transfer.upload.im.ImSmallFlaggedUpload;
import com.sankuai.xm.file.transfer.upload.im.ImSmallUpload;
import com.sankuai.xm.file.transfer.upload.im.ImUploadTask;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import java.io.File;

/**
 * 文件传输管理器
 */
public class TransferManager extends TransferBase {

    /**
     * 上传文件（文件不能超过30MB）
     *
     * @param filePath 文件存放路径
     * @param fileType 文件类型
     * @param bizType  业务类型
     * @param metaData 文件元数据
     * @param width    宽度
     * @param duration 时长
     * @return -2 参数错误，-5 文件过大，-1 任务已存在，否则返回任务序号
     */
    public int uploadFile(String filePath, int fileType, long bizType, boolean isThumb, boolean isOri, boolean dedu,
                          String metaData, int width, int duration) {
        // Both an empty path and a missing file give -2, so callers cannot tell the two apart from
        // the return value.
        int errorCode = -2;
        if (TextUtils.isEmpty(filePath)) {
            return errorCode;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return errorCode;
        }
        // Size is read before the lock is taken; only this method rejects by size, the others use
        // size to pick a task class.
        long fileSize = file.length();
        // 30MB
        if (fileSize > 31457280L) {
            return -5;
        }

        // The key is the path followed by the business type, for example "/sdcard/a.jpg" and 7
        // give "/sdcard/a.jpg7", so the same file can be uploaded for different business types at
        // once.
        String taskId = buildTaskId(filePath, bizType);
        int reqId;
        ImUploadTask task = null;
        // Checking for the key, taking the id and registering the task happen under one lock, so
        // two callers racing on the same key cannot both register, and no two requests get the
        // same id.
        synchronized (this) {
            if (containsTask(taskId)) {
                return -1;
            }
            // Request ids come from one counter shared by every start method of this manager, so
            // ids are unique across uploads and downloads.
            reqId = sequence + 1;
            sequence = reqId;
            task = new ImUploadTask(fileType, bizType, filePath, width, duration);
            task.setExtraInfo(metaData);
            // The three boolean arguments map to encrypted, compressed and secure on the task in
            // that order, whatever the parameter names suggest.
            task.setEncrypted(isThumb);
            task.setCompressed(isOri);
            task.setSecure(dedu);
            // The context must exist before its key and request id are set, so createContext has
            // to come first.
            task.createContext();
            task.getContext().setKey(taskId);
            task.getContext().setRequestId(reqId);
            putTask(taskId, task);
        }
        // Runs after the lock is released, so onStateChanged and scheduling are not executed while
        // the manager's monitor is held; the task is already in the map by then, so a cancel can
        // find it.
        onStateChanged(task.getContext(), 3);
        ScheduledTransfer scheduledTransfer = new ScheduledTransfer(taskId, task);
        // Upload runnables are scheduled with arguments 2 and 3 here; the download methods pass 3
        // and 3.
        IoTaskScheduler.getInstance().schedule(2, 3, scheduledTransfer);
        return reqId;
    }

    /**
     * Short form with an empty token and an empty file name.
     */
    public int downloadFile(long bizType, String url, String savePath, String extra) {
        return downloadFile("", bizType, url, "", savePath, extra);
    }

    /**
     * 下载文件
     *
     * @param url      任务标识，不能为空
     * @param savePath 不能为空
     * @return -2 参数错误，-1 任务已存在，否则返回任务序号
     */
    public int downloadFile(String token, long bizType, String url, String fileName, String savePath, String extra) {
        int errorCode = -2;
        if (TextUtils.isEmpty(url)) {
            return errorCode;
        }
        if (TextUtils.isEmpty(savePath)) {
            return errorCode;
        }

        // Downloads are keyed by URL alone, so a second request for the same URL returns -1 while
        // the first is registered, even when it targets a different save path.
        String taskId = url;
        int reqId;
        DownloadFile downloadFile;
        synchronized (this) {
            if (containsTask(taskId)) {
                return -1;
            }
            reqId = sequence + 1;
            sequence = reqId;
            downloadFile = new DownloadFile(token, bizType, url, fileName, savePath, extra);
            downloadFile.createContext();
            downloadFile.getContext().setKey(taskId);
            downloadFile.getContext().setRequestId(reqId);
            putTask(taskId, downloadFile);
        }
        // Same sequence as the upload methods: onStateChanged with state 3 is called outside the
        // lock, then the task is queued.
        onStateChanged(downloadFile.getContext(), 3);
        QueuedTransfer queuedTransfer = new QueuedTransfer(taskId, downloadFile);
        // Downloads are wrapped in QueuedTransfer, which finishes tasks the same way as
        // ScheduledTransfer; only the scheduler arguments differ.
        IoTaskScheduler.getInstance().schedule(3, 3, queuedTransfer);
        return reqId;
    }

    /**
     * 上传文件
     *
     * @param filePath 文件存放路径
     * @param fileType 文件类型
     * @param bizType  业务类型
     * @param metaData 文件元数据
     * @param width    宽度
     * @param duration 时长
     * @return -2 参数错误，-1 任务已存在，否则返回任务序号
     */
    public int uploadSmartFile(String filePath, int fileType, long bizType, String metaData, int width, int duration) {
        // Delegates with isResume false, so a plain large or small upload class is chosen by size.
        return startUpload(filePath, fileType, bizType, metaData, width, duration, false);
    }

    /**
     * 上传文件（断点续传）
     *
     * @param filePath 文件存放路径
     * @param fileType 文件类型
     * @param bizType  业务类型
     * @param metaData 文件元数据
     * @param width    宽度
     * @param duration 时长
     * @return -2 参数错误，-1 任务已存在，否则返回任务序号
     */
    public int uploadResumableFile(String filePath, int fileType, long bizType, String metaData, int width,
                                   int duration) {
        // Delegates with isResume true, so a resumable large or small upload class is chosen by
        // size.
        return startUpload(filePath, fileType, bizType, metaData, width, duration, true);
    }

    private int startUpload(String filePath, int fileType, long bizType, String metaData, int width, int duration,
                            boolean isResume) {
        // Unlike uploadFile, no upper size limit is enforced here; any existing file is accepted.
        int errorCode = -2;
        if (TextUtils.isEmpty(filePath)) {
            return errorCode;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return errorCode;
        }

        String taskId = buildTaskId(filePath, bizType);
        int reqId;
        TransferTask task = null;
        synchronized (this) {
            if (containsTask(taskId)) {
                return -1;
            }
            reqId = sequence + 1;
            sequence = reqId;
            // Size is read inside the lock, just before the task class is chosen.
            long fileSize = file.length();
            // 超过1MB按大文件上传
            if (fileSize > 1048576L) {
                // A file strictly larger than 1048576 bytes (1024 × 1024) takes this branch, so a
                // file of exactly 1048576 bytes is uploaded as small. Whichever class is chosen,
                // it is then cast to ImLargeUpload to set the metadata, so both classes must be
                // assignable to it.
                if (isResume) {
                    task = new ImLargeResumableUpload(fileType, bizType, filePath, width, duration);
                } else {
                    task = new ImLargeUpload(fileType, bizType, filePath, width, duration);
                }
                ((ImLargeUpload) task).setExtraInfo(metaData);
                task.createContext();
                task.getContext().setKey(taskId);
                task.getContext().setRequestId(reqId);
            } else {
                // The small branch casts the chosen task to ImSmallUpload in the same way before
                // setting the metadata.
                if (isResume) {
                    task = new ImSmallResumableUpload(fileType, bizType, filePath, width, duration);
                } else {
                    task = new ImSmallUpload(fileType, bizType, filePath, width, duration);
                }
                ((ImSmallUpload) task).setExtraInfo(metaData);
                task.createContext();
                task.getContext().setKey(taskId);
                task.getContext().setRequestId(reqId);
            }
            // Registration happens once, after either branch has fully set up the context.
            putTask(taskId, task);
        }
        onStateChanged(task.getContext(), 3);
        ScheduledTransfer scheduledTransfer = new ScheduledTransfer(taskId, task);
        IoTaskScheduler.getInstance().schedule(2, 3, scheduledTransfer);
        return reqId;
    }

    /**
     * Short form with an empty token and an empty file name.
     */
    public int downloadResumableFile(long bizType, String url, String savePath, String extra) {
        return downloadResumableFile("", bizType, url, "", savePath, extra);
    }

    /**
     * 下载文件（断点续传）
     *
     * @param url      任务标识，不能为空
     * @param savePath 不能为空
     * @return -2 参数错误，-1 任务已存在，否则返回任务序号
     */
    public int downloadResumableFile(String token, long bizType, String url, String fileName, String savePath,
                                     String extra) {
        int errorCode = -2;
        if (TextUtils.isEmpty(url)) {
            return errorCode;
        }
        if (TextUtils.isEmpty(savePath)) {
            return errorCode;
        }

        // Keyed by URL like the other downloads, so resumable and plain downloads of the same URL
        // cannot be registered at the same time.
        String taskId = url;
        int reqId;
        DownloadFileResumable downloadFile;
        synchronized (this) {
            if (containsTask(taskId)) {
                return -1;
            }
            reqId = sequence + 1;
            sequence = reqId;
            downloadFile = new DownloadFileResumable(token, bizType, url, fileName, savePath, extra);
            downloadFile.createContext();
            downloadFile.getContext().setKey(taskId);
            downloadFile.getContext().setRequestId(reqId);
            putTask(taskId, downloadFile);
        }
        onStateChanged(downloadFile.getContext(), 3);
        QueuedTransfer queuedTransfer = new QueuedTransfer(taskId, downloadFile);
        IoTaskScheduler.getInstance().schedule(3, 3, queuedTransfer);
        return reqId;
    }

    /**
     * 上传文件（不检查文件是否存在）
     *
     * @param filePath 文件存放路径
     * @param fileType 文件类型
     * @param bizType  业务类型
     * @param width    宽度
     * @param duration 时长
     * @return -2 参数错误，-1 任务已存在，否则返回任务序号
     */
    public int uploadTempFile(String filePath, int fileType, long bizType, int width, int duration) {
        // Only emptiness is checked; the path is not checked for an existing file, and no metadata
        // is set on the task.
        int errorCode = -2;
        if (TextUtils.isEmpty(filePath)) {
            return errorCode;
        }

        // Uses the same path-plus-type key as other uploads, so a temp upload and a regular upload
        // of the same file and type exclude each other.
        String taskId = buildTaskId(filePath, bizType);
        int reqId;
        ImDirectUpload task = null;
        synchronized (this) {
            if (containsTask(taskId)) {
                return -1;
            }
            reqId = sequence + 1;
            sequence = reqId;
            task = new ImDirectUpload(fileType, bizType, filePath, width, duration);
            task.createContext();
            task.getContext().setKey(taskId);
            task.getContext().setRequestId(reqId);
            putTask(taskId, task);
        }
        onStateChanged(task.getContext(), 3);
        ScheduledTransfer scheduledTransfer = new ScheduledTransfer(taskId, task);
        IoTaskScheduler.getInstance().schedule(2, 3, scheduledTransfer);
        return reqId;
    }

    /**
     * 上传文件（带标记）
     *
     * @param filePath 文件存放路径
     * @param fileType 文件类型
     * @param bizType  业务类型
     * @param noMSF    小文件任务的标记
     * @param metaData 文件元数据，大文件任务使用
     * @param width    宽度
     * @param duration 时长
     * @return -2 参数错误，-1 任务已存在，否则返回任务序号
     */
    public int uploadFileWithFlag(String filePath, int fileType, long bizType, boolean noMSF, String metaData,
                                  int width, int duration) {
        int errorCode = -2;
        if (TextUtils.isEmpty(filePath)) {
            return errorCode;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return errorCode;
        }

        // The key is built before the size is known, so large and small flagged uploads of one
        // file share a key.
        String taskId = buildTaskId(filePath, bizType);
        int reqId;
        TransferTask task = null;
        synchronized (this) {
            if (containsTask(taskId)) {
                return -1;
            }
            reqId = sequence + 1;
            sequence = reqId;
            // Files over 31457280 bytes (30 × 1024 × 1024) become large flagged uploads and get
            // the metadata. Files of at most that size become small flagged uploads and get noMSF
            // instead. Each branch ignores the other's argument.
            long fileSize = file.length();
            // 超过30MB按大文件上传
            if (fileSize > 31457280L) {
                task = new ImLargeFlaggedUpload(fileType, bizType, filePath, width, duration);
                ((ImLargeFlaggedUpload) task).setExtraInfo(metaData);
                task.createContext();
                task.getContext().setKey(taskId);
                task.getContext().setRequestId(reqId);
            } else {
                task = new ImSmallFlaggedUpload(fileType, bizType, filePath, width, duration);
                ((ImSmallFlaggedUpload) task).setFlagged(noMSF);
                task.createContext();
                task.getContext().setKey(taskId);
                task.getContext().setRequestId(reqId);
            }
            putTask(taskId, task);
        }
        onStateChanged(task.getContext(), 3);
        ScheduledTransfer scheduledTransfer = new ScheduledTransfer(taskId, task);
        IoTaskScheduler.getInstance().schedule(2, 3, scheduledTransfer);
        return reqId;
    }

    /**
     * Short form with an empty token and an empty file name.
     */
    public int downloadFileFromUrl(long bizType, String url, String savePath, String extra) {
        return downloadFileFromUrl("", bizType, url, "", savePath, extra);
    }

    /**
     * 下载文件
     *
     * @param url      任务标识，不能为空
     * @param savePath 不能为空
     * @return -2 参数错误，-1 任务已存在，否则返回任务序号
     */
    public int downloadFileFromUrl(String token, long bizType, String url, String fileName, String savePath,
                                   String extra) {
        int errorCode = -2;
        if (TextUtils.isEmpty(url)) {
            return errorCode;
        }
        if (TextUtils.isEmpty(savePath)) {
            return errorCode;
        }

        // The same URL key as the other download methods, so only one download of any kind per URL
        // can be registered.
        String taskId = url;
        int reqId;
        DownloadUriFile downloadUriFile;
        synchronized (this) {
            if (containsTask(taskId)) {
                return -1;
            }
            reqId = sequence + 1;
            sequence = reqId;
            downloadUriFile = new DownloadUriFile(token, bizType, url, fileName, savePath, extra);
            downloadUriFile.createContext();
            downloadUriFile.getContext().setKey(taskId);
            downloadUriFile.getContext().setRequestId(reqId);
            putTask(taskId, downloadUriFile);
        }
        onStateChanged(downloadUriFile.getContext(), 3);
        QueuedTransfer queuedTransfer = new QueuedTransfer(taskId, downloadUriFile);
        IoTaskScheduler.getInstance().schedule(3, 3, queuedTransfer);
        return reqId;
    }

    /**
     * Short form with an empty token and an empty file name.
     */
    public int downloadFileFromPath(long bizType, String url, String savePath, String extra) {
        return downloadFileFromPath("", bizType, url, "", savePath, extra);
    }

    /**
     * 下载文件
     *
     * @param url      任务标识，不能为空
     * @param savePath 不能为空
     * @return -2 参数错误，-1 任务已存在，否则返回任务序号
     */
    public int downloadFileFromPath(String token, long bizType, String url, String fileName, String savePath,
                                    String extra) {
        int errorCode = -2;
        if (TextUtils.isEmpty(url)) {
            return errorCode;
        }
        if (TextUtils.isEmpty(savePath)) {
            return errorCode;
        }

        // Even though this variant takes a path-like source in url, the key is still that string
        // as given.
        String taskId = url;
        int reqId;
        DownloadPathFile downloadPathFile;
        synchronized (this) {
            if (containsTask(taskId)) {
                return -1;
            }
            reqId = sequence + 1;
            sequence = reqId;
            downloadPathFile = new DownloadPathFile(token, bizType, url, fileName, savePath, extra);
            downloadPathFile.createContext();
            downloadPathFile.getContext().setKey(taskId);
            downloadPathFile.getContext().setRequestId(reqId);
            putTask(taskId, downloadPathFile);
        }
        onStateChanged(downloadPathFile.getContext(), 3);
        QueuedTransfer queuedTransfer = new QueuedTransfer(taskId, downloadPathFile);
        IoTaskScheduler.getInstance().schedule(3, 3, queuedTransfer);
        return reqId;
    }

    /**
     * 上传文件及其元数据
     *
     * @param filePath 文件存放路径
     * @param metaData 文件元数据
     * @param fileType 文件类型
     * @return -2 参数错误，-1 任务已存在，否则返回任务序号
     */
    public int uploadFileWithMeta(String filePath, String metaData, int fileType) {
        int errorCode = -2;
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return errorCode;
        }

        // The file type takes the place of the numeric id in the key, so the same path uploaded
        // here with type 1 and through uploadFile with business type 1 would produce the same key.
        String taskId = buildTaskId(filePath, fileType);
        int reqId;
        TransferTask task = null;
        synchronized (this) {
            if (containsTask(taskId)) {
                return -1;
            }
            reqId = sequence + 1;
            sequence = reqId;
            task = new HttpFileUploadTask(filePath, metaData, fileType);
            task.createContext();
            task.getContext().setKey(taskId);
            task.getContext().setRequestId(reqId);
            putTask(taskId, task);
        }
        onStateChanged(task.getContext(), 3);
        ScheduledTransfer scheduledTransfer = new ScheduledTransfer(taskId, task);
        // The HTTP upload uses scheduler arguments 1 and 5, unlike the other uploads.
        IoTaskScheduler.getInstance().schedule(1, 5, scheduledTransfer);
        return reqId;
    }

    /**
     * 取消上传
     *
     * @param bizKey 任务标识
     * @return -2 参数错误，-4 没有对应任务，0 成功
     */
    public synchronized int cancelUpload(String bizKey) {
        // Synchronized on the manager, so the scan cannot interleave with a start method
        // registering a task.
        int errorCode = -2;
        if (TextUtils.isEmpty(bizKey)) {
            return errorCode;
        }
        boolean isCancel = false;
        // Matches the context key, which the start methods set to the map key, so bizKey must be
        // the buildTaskId result for uploads or the URL for downloads; the first match ends the
        // search.
        for (String key : tasks.keySet()) {
            TransferTask task = tasks.get(key);
            if (bizKey.equals(task.getContext().getKey())) {
                int state = task.getContext().getState();
                // The returned value is not used.
                task.getErrorCode();
                isCancel = true;
                // 状态为4时任务不会被调度线程移除，这里自行移除
                if (state == 4) {
                    task.onFinish(this);
                    // Removal is followed by the break, so the key set is not iterated again after
                    // the map has changed.
                    tasks.remove(key);
                }
                break;
            }
        }
        // 0 means a task with that key was found, not that it was removed or stopped.
        errorCode = isCancel ? 0 : -4;
        return errorCode;
    }

    /**
     * 取消下载
     *
     * @param bizKey 任务标识
     * @return -2 参数错误，-4 没有对应任务，0 成功
     */
    public synchronized int cancelDownload(String bizKey) {
        // Synchronized on the manager like cancelUpload, so it cannot race with task registration.
        int errorCode = -2;
        if (TextUtils.isEmpty(bizKey)) {
            return errorCode;
        }
        boolean isCancel = false;
        for (String key : tasks.keySet()) {
            TransferTask entry = tasks.get(key);
            // Only ImDownloadTask entries are considered, so an upload with a matching key yields
            // -4 here.
            if (!(entry instanceof ImDownloadTask)) {
                continue;
            }
            ImDownloadTask task = (ImDownloadTask) entry;
            // Matches the task's own key from getTaskKey, not the context key used as the map key.
            // Removal still uses the map key found by the loop.
            if (bizKey.equals(task.getTaskKey())) {
                int state = task.getContext().getState();
                task.getErrorCode();
                isCancel = true;
                // 状态为4时任务不会被调度线程移除，这里自行移除
                if (state == 4) {
                    task.onFinish(this);
                    tasks.remove(key);
                }
                break;
            }
        }
        errorCode = isCancel ? 0 : -4;
        return errorCode;
    }

    /**
     * 创建文件任务标识
     */
    public String buildTaskId(String filePath, long uid) {
        // Plain string concatenation with no separator; the number is appended in decimal, for
        // example "/data/f.png" and 12 give "/data/f.png12".
        return filePath + uid;
    }

    /**
     * 任务调度
     */
    private class ScheduledTransfer implements Runnable {

        /**
         * Map key used to remove the task once it has finished; it equals the key stored in the
         * task's context.
         */
        private String taskId;
        private TransferTask task;

        /**
         * Pairs a registered task with its key so that the worker thread can clean up after
         * itself.
         */
        public ScheduledTransfer(String taskId, TransferTask task) {
            super();
            this.taskId = taskId;
            this.task = task;
        }

        @Override
        public void run() {
            // The manager must be set before start(), because the task is handed the manager it
            // reports to.
            task.setManager(TransferManager.this);
            // start() runs on the scheduler thread, and the state is read only after it returns.
            task.start();
            int state = task.getContext().getState();
            // A task left in state 4 is kept registered and not finished here; cancelUpload or
            // cancelDownload must finish and remove it later.
            if (state != 4) {
                task.onFinish(TransferManager.this);
                // Removing the key lets a new request with the same path and type or the same URL
                // be registered again.
                removeTask(taskId);
            }
        }

    }

    /**
     * Runnable used for every download; its run logic matches ScheduledTransfer, and only the
     * scheduler arguments chosen by the caller differ.
     */
    private class QueuedTransfer implements Runnable {

        private String taskId;
        private TransferTask task;

        public QueuedTransfer(String taskId, TransferTask task) {
            super();
            this.taskId = taskId;
            this.task = task;
        }

        @Override
        public void run() {
            // Same order as ScheduledTransfer: set the manager, start the task, then read its
            // state.
            task.setManager(TransferManager.this);
            task.start();
            int state = task.getContext().getState();
            // As in ScheduledTransfer, a state of 4 leaves the task in the map for a cancel call
            // to finish and remove.
            if (state != 4) {
                task.onFinish(TransferManager.this);
                // Frees the URL key so that the same URL can be downloaded again.
                removeTask(taskId);
            }
        }
    }
}
