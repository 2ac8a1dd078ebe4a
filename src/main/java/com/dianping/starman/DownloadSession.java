/*
 * Runs one HTTP download on behalf of one or more DownloadTask objects that share it, and reports
 * the single outcome to each of them. Tasks join through addTask and leave through removeTask or
 * cancel, and each one gets a DownloadCell timer on the shared session looper. run calls download.
 * download loads or creates a breakpoint model, decides whether the file is already complete, and
 * then repeats transfer until the file is done, the session is cancelled, or the attempt budget
 * runs out. transfer calls openConnection, which handles Range resume, redirects and
 * content-change checks. The result fans out through onFinish, onFail or onCancel, and unregister
 * then tells the dispatcher. The cells, finished and status fields are changed under lock, while
 * task callbacks run outside it on a cloned cell array.
 */
package com.dianping.starman;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dianping.starman.DownloadTask.State;
import com.dianping.starman.DownloadTask.StreamType;
import com.dianping.starman.breakpoint.BreakpointModelPool;
import com.dianping.starman.util.BufferPool;
import com.dianping.starman.util.ExceptionUtils;
import com.dianping.starman.util.StarmanLogger;
import com.dianping.starman.util.StarmanUtils;
import com.dianping.starman.util.StorageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.security.cert.CertPathValidatorException;
import java.util.List;
import java.util.Map;

/**
 * Sorting with compareTo puts higher priority first: for this.priority 5 and another.priority 3 it
 * returns 3 - 5 = -2, so this session orders before the other.
 */
public class DownloadSession implements com.dianping.starman.action.DownloadAction, Comparable {

    /**
     * One pool is shared by every session; transfer borrows a 65536-byte buffer from it for each
     * attempt and returns it in its finally block.
     */
    private static final BufferPool bufferPool = new BufferPool(64 * 1024);
    /**
     * Both loopers are static and started once in the static block, so every session posts onto
     * the same two background threads. The session looper runs DownloadCell timers, and the
     * download looper delivers posted task callbacks.
     */
    private static HandlerThread sessionThread = new HandlerThread("StarmanSessionLoop", Process.THREAD_PRIORITY_BACKGROUND);
    private static HandlerThread downloadThread = new HandlerThread("StarmanDownloadCellLoop", Process.THREAD_PRIORITY_BACKGROUND);

    static {
        sessionThread.start();
        downloadThread.start();
    }

    /**
     * Guards finished, status, cells and every per-task state change, so a task is moved to a
     * terminal state at most once across the racing finish, fail, cancel and timeout paths.
     */
    private final Object lock = new Object();
    private volatile boolean resumeEnabled = false;
    /**
     * Keyed by task.hashCode(). Every fan-out method clones this array under lock and iterates the
     * copy, so tasks can be added or removed while callbacks run.
     */
    private volatile SparseArray<DownloadCell> cells;
    private volatile SessionStatus status = SessionStatus.NONE;
    private volatile QueueState queueState = QueueState.NONE;

    /**
     * Set when any merged task's isReadOnly is true; onProgress and the progress throttle in
     * transfer only act when it is set.
     */
    volatile boolean progressEnabled;
    volatile StreamType listener;
    volatile String url;
    /**
     * When true, download resets the loaded model and forces a full download, even if the
     * breakpoint reported a complete file.
     */
    volatile boolean resumable;
    volatile Map<String, List<String>> headers;
    volatile boolean cancelled;
    volatile boolean finished;
    /**
     * Set when any merged task's isAllowResume is true; each attempt in download then requires a
     * WIFI network type, or it stops with -10000.
     */
    volatile boolean wifiRequired;
    /**
     * Stays 0 while no stage has failed; it becomes 200 on success, or a negative code naming the
     * stage that failed, for example -10003 when the request fails to execute, -10010 while
     * handling the response and -10011 while reading the body.
     */
    public int statusCode;
    /**
     * Starts at -1 until loadBreakpoint copies the model's length. openConnection then overwrites
     * it with the announced length.
     */
    public long totalLength = -1;
    /**
     * Caps the attempts in download's loop. It is raised by mergeTask to the largest task value.
     * Because i is incremented before the check, a value of 0 or 1 still allows exactly one
     * attempt.
     */
    private volatile int maxRetries;
    private volatile int progressInterval;
    private volatile int priority;
    private volatile String cacheKey;
    private volatile String requestUrl;
    /**
     * Counts openConnection calls within a single transfer, including recursive redirect and
     * content-change calls. transfer resets it, and it is compared with
     * StarmanConfig.getRetryLimit().
     */
    private volatile int retryCount = 0;
    private volatile String saveDir;
    /**
     * Passed to the model as its name and to model.complete; it falls back to the cache key when
     * the task has no file name.
     */
    private volatile String etag;
    private boolean allowRedirect = true;
    private Throwable lastError = null;
    private Handler sessionHandler;
    private Handler downloadHandler;
    private com.dianping.starman.breakpoint.BreakpointMode policy;
    /**
     * fileName is the path handed to tasks on finish and stop. filePath is where openConnection
     * opens the RandomAccessFile for the bytes being written.
     */
    public volatile String fileName;
    volatile String filePath;

    @Override
    public int compareTo(Object another) {
        return comparePriority((DownloadSession) another);
    }

    /**
     * Copies the first task's settings into the session. The task itself is not put into cells
     * here; only addTask does that and starts its timer.
     */
    DownloadSession(DownloadTask task) {
        cells = new SparseArray<>();
        sessionHandler = new Handler(sessionThread.getLooper());
        downloadHandler = new Handler(downloadThread.getLooper());
        cacheKey = task.getKey();
        url = task.getUrl();
        requestUrl = task.getUrl();
        maxRetries = task.getBufferSize();
        saveDir = task.getDirectory();
        etag = TextUtils.isEmpty(task.getFileName()) ? String.valueOf(task.getKey()) : task.getFileName();
        headers = task.getHeaders();
        priority = task.getMaxThreads();
        progressEnabled = task.isReadOnly();
        resumeEnabled = task.isSecure();
        resumable = task.isCancelAll();
        fileName = task.getFilePath();
        filePath = task.getTempPath();
        policy = task.getBreakpointConfig();
    }

    public String getCacheKey() {
        return cacheKey;
    }

    void setQueueState(QueueState state) {
        queueState = state;
    }

    /**
     * Moves the session to START and each unfinished task to START. Each task's state is changed
     * under lock, but its callback is invoked after the lock is released, so callback code never
     * runs while holding it.
     */
    public void onStart(DownloadSession session) {
        SparseArray<DownloadCell> cells = null;
        synchronized (lock) {
            if (!finished) {
                status = SessionStatus.START;
                cells = this.cells.clone();
            }
        }
        if (cells != null) {
            for (int i = 0; i < cells.size(); i++) {
                final DownloadCell cell = cells.valueAt(i);
                boolean needPost = false;
                synchronized (lock) {
                    if (!cell.task.isFinished()) {
                        cell.task.setState(State.START);
                        needPost = true;
                    }
                }
                if (needPost) {
                    Starman.getInstance().getTaskHandler().getCallback().onStart(cell.task);
                }
            }
        }
    }

    /**
     * Does nothing unless progress is enabled session-wide. Even then, a task whose own isReadOnly
     * is false is skipped, so only tasks that asked for progress receive it.
     */
    public void onProgress(DownloadSession session, long downloadedBytes, long totalBytes) {
        SparseArray<DownloadCell> cells = null;
        synchronized (lock) {
            if (!finished && progressEnabled) {
                status = SessionStatus.RUNNING;
                cells = this.cells.clone();
            }
        }
        if (cells != null) {
            for (int i = 0; i < cells.size(); i++) {
                final DownloadCell cell = cells.valueAt(i);
                boolean needPost = false;
                synchronized (lock) {
                    if (!cell.task.isFinished() && cell.task.isReadOnly()) {
                        cell.task.setDownloadedBytes(downloadedBytes);
                        cell.task.setState(State.PROCESS);
                        cell.task.setFilePath(filePath);
                        needPost = true;
                    }
                }
                if (needPost) {
                    Starman.getInstance().getTaskHandler().getCallback().onProgress(cell.task, downloadedBytes, totalBytes);
                }
            }
        }
    }

    public void onCancel(DownloadSession session) {
        stop(State.CANCEL);
    }

    /**
     * Shared by onCancel and onFail. The session status becomes CANCEL in both cases, and only the
     * first caller finds finished false and gets the cells to notify.
     */
    private void stop(State status) {
        SparseArray<DownloadCell> cells = null;
        synchronized (lock) {
            if (!finished) {
                finished = true;
                this.status = SessionStatus.CANCEL;
                cells = this.cells.clone();
            }
        }

        // Runs even when the session was already finished and cells is null. This lets a session
        // that removeTask or onTaskFailed already marked finished still leave the dispatcher when
        // download ends.
        unregister();

        if (cells != null) {
            for (int i = 0; i < cells.size(); i++) {
                DownloadCell downloadCell = cells.valueAt(i);
                DownloadTask task = downloadCell.task;
                boolean needPost = false;
                synchronized (lock) {
                    if (!task.isFinished()) {
                        task.setResponseCode(statusCode);
                        task.setFilePath(fileName);
                        task.setState(status);
                        needPost = true;
                    }
                }
                // Removes the task's pending DownloadCell timeout from the session looper, so it
                // does not fire after the task has ended.
                removeCallback(downloadCell);
                if (needPost) {
                    reportStatus(task, 2);
                    if (State.CANCEL == status) {
                        Starman.getInstance().getTaskHandler().getCallback().onCancel(task);
                    } else if (State.FAIL == status) {
                        Starman.getInstance().getTaskHandler().getCallback().onFail(task);
                    }
                }
            }
        }
    }

    public void onFail(DownloadSession session) {
        stop(State.FAIL);
    }

    /**
     * Logs only in debug mode: 1 logs a success, and 2 or 3 log a failure together with lastError;
     * any other value logs nothing.
     */
    private void reportStatus(DownloadTask task, int responseCode) {
        if (StarmanConfig.isDebug()) {
            task.markEnd();
            if (responseCode == 1) {
                Starman.getInstance().getLogger().logSuccess(task.getUrl(), task.getResponseCode(), task.getCostTime(), task.getDownloadedBytes(), lastError);
            } else if (responseCode == 2 || responseCode == 3) {
                Starman.getInstance().getLogger().logFailure(task.getUrl(), task.getResponseCode(), task.getCostTime(), task.getDownloadedBytes(), lastError);
            }
        }
    }

    /**
     * The success counterpart of stop: each unfinished task receives the final code, fileName and
     * totalLength as its downloaded byte count before its onFinish callback runs.
     */
    public void onFinish(DownloadSession session) {
        SparseArray<DownloadCell> cells = null;
        synchronized (lock) {
            if (!finished) {
                finished = true;
                status = SessionStatus.FINISH;
                cells = this.cells.clone();
            }
        }
        unregister();
        if (cells != null) {
            for (int i = 0; i < cells.size(); i++) {
                DownloadCell downloadCell = cells.valueAt(i);
                DownloadTask task = downloadCell.task;
                boolean needPost = false;
                synchronized (lock) {
                    if (!task.isFinished()) {
                        task.setResponseCode(statusCode);
                        task.setFilePath(fileName);
                        task.setDownloadedBytes(totalLength);
                        task.setState(State.FINISH);
                        needPost = true;
                    }
                }
                removeCallback(downloadCell);
                if (needPost) {
                    reportStatus(task, 1);
                    Starman.getInstance().getTaskHandler().getCallback().onFinish(task);
                }
            }
        }
    }

    private void unregister() {
        Starman.getInstance().getDispatcher().onTaskFinished(this);
    }

    public int comparePriority(DownloadSession another) {
        return another.priority - priority;
    }

    /**
     * The three post methods deliver a single task's callback on the download looper rather than
     * on the caller's thread. They are used by the cell timer and by the remove and cancel paths.
     */
    public void postStart(final DownloadTask task) {
        downloadHandler.post(new Runnable() {
            @Override
            public void run() {
                Starman.getInstance().getTaskHandler().getCallback().onStart(task);
            }
        });
    }

    public void postCancelled(final DownloadTask task) {
        downloadHandler.post(new Runnable() {
            @Override
            public void run() {
                reportStatus(task, 2);
                Starman.getInstance().getTaskHandler().getCallback().onCancel(task);
            }
        });
    }

    public void postFailed(final DownloadTask task) {
        downloadHandler.post(new Runnable() {
            @Override
            public void run() {
                reportStatus(task, 2);
                Starman.getInstance().getTaskHandler().getCallback().onFail(task);
            }
        });
    }

    public boolean addTask(DownloadTask task) {
        return doAddTask(task);
    }

    /**
     * Refuses new tasks once the session has finished. mergeTask runs first, so the session's
     * settings already cover the new task before its timer starts. The 0 ms post makes the cell's
     * first run happen on the session looper.
     */
    private boolean doAddTask(DownloadTask task) {
        DownloadCell cell;
        synchronized (lock) {
            if (!finished) {
                mergeTask(task);
                cell = new DownloadCell(task.getKey(), task);
                postDelayed(cell, 0);
                cells.put(task.hashCode(), cell);
                return true;
            }
        }
        return false;
    }

    /**
     * Widens the session settings to satisfy every attached task: wifiRequired and progressEnabled
     * become true if any task asks, and maxRetries and priority rise to the largest value.
     */
    private void mergeTask(DownloadTask task) {
        if (task.isAllowResume() != wifiRequired && task.isAllowResume()) {
            wifiRequired = task.isAllowResume();
        }
        if (task.getBufferSize() > 0 && maxRetries < task.getBufferSize()) {
            maxRetries = task.getBufferSize();
        }
        if (priority < task.getMaxThreads()) {
            priority = task.getMaxThreads();
        }
        if (task.isReadOnly() != progressEnabled && task.isReadOnly()) {
            progressEnabled = task.isReadOnly();
        }
        // A task value is adopted as the interval only when it is above 100 and below the current
        // one. For example, current 300 with task 200 gives 200, but current 0 with task 150 falls
        // through and becomes 100.
        if (task.getPriority() > 100 && progressInterval > task.getPriority()) {
            progressInterval = task.getPriority();
        } else if (progressInterval <= 0) {
            progressInterval = 100;
        }
    }

    public void removeTask(DownloadTask task) {
        doRemoveTask(task);
    }

    /**
     * Finds the task by identity rather than by hash key, and drops its cell. If that leaves no
     * cells, tryMarkCancelled ends the session. A queued session is unregistered here, while a
     * running one sees cancelled in download and unregisters through stop.
     */
    private void doRemoveTask(DownloadTask task) {
        boolean needPostCancelled;
        boolean needUnregister;
        DownloadCell cell = null;
        synchronized (lock) {
            int index = -1;
            for (int i = 0; i < cells.size(); i++) {
                DownloadCell item = cells.valueAt(i);
                if (item.task == task) {
                    cell = item;
                    index = i;
                }
            }
            if (index >= 0) {
                cells.removeAt(index);
            }
            // Only sessions still waiting in the SYNC or READY queue are unregistered directly; a
            // RUNNING_QUEUE session is left to its own download loop.
            needUnregister = tryMarkCancelled() && (queueState == QueueState.SYNC_QUEUE || queueState == QueueState.READY_QUEUE);
            needPostCancelled = false;
            if (cell != null && !task.isFinished()) {
                task.setState(State.CANCEL);
                // The removed task gets CANCEL with -10001 under lock. Its callback is posted
                // after the lock is released.
                task.setResponseCode(-10001);
                removeCallback(cell);
                needPostCancelled = true;
            }
        }
        if (needUnregister) {
            unregister();
        }
        if (needPostCancelled) {
            postCancelled(cell.task);
        }
    }

    /**
     * Clears cells even if the session has already finished, so later timer runs find no cell.
     * Tasks are notified with -10004 only when this call is the one that finished the session.
     */
    private void cancelAllTasks() {
        boolean needUnregister;
        boolean needCancel = false;
        SparseArray<DownloadCell> items;
        synchronized (lock) {
            items = cells.clone();
            if (!finished) {
                needCancel = true;
                cancelled = true;
                finished = true;
                this.status = SessionStatus.CANCEL;
            }
            cells.clear();
            needUnregister = queueState == QueueState.SYNC_QUEUE || queueState == QueueState.READY_QUEUE;
        }
        if (needCancel) {
            for (int i = 0; i < items.size(); i++) {
                DownloadCell cell = items.valueAt(i);
                boolean needPostCancel = false;
                synchronized (lock) {
                    if (!cell.task.isFinished()) {
                        cell.task.setResponseCode(-10004);
                        cell.task.setState(State.CANCEL);
                        needPostCancel = true;
                    }
                    removeCallback(cell);
                }
                if (needPostCancel) {
                    postCancelled(cell.task);
                }
            }
        }
        if (needUnregister) {
            unregister();
        }
    }

    void setListener(StreamType listener) {
        this.listener = listener;
    }

    public StreamType getListener() {
        return listener;
    }

    public void cancel() {
        cancelAllTasks();
    }

    /**
     * Result codes follow transfer's: 1 cancelled, 2 complete, 3 failed. Exceptions from transfer
     * are caught, and the loop retries until cancelled, WIFI is missing, transfer returns 1 or 2,
     * or maxRetries attempts are used. If cancelled is already set before the first attempt,
     * result keeps prepareBreakpoint's 3 and the session ends through onFail.
     */
    public void download() {
        statusCode = 0;
        onStart(this);

        com.dianping.starman.breakpoint.BreakpointModel model = loadBreakpoint();
        int result = prepareBreakpoint(model);
        // The resumable flag discards any breakpoint, even a complete one, and forces a fresh
        // download.
        if (resumable) {
            model.reset();
            model.setFilePath(filePath);
            result = 3;
        }

        Throwable e = null;
        if (result != 2) {
            int i = 0;
            while (!cancelled) {
                if (wifiRequired) {
                    // A non-WIFI network stops the loop with result still 3. resolveErrorCode then
                    // keeps -10000, because it only fills in a code when statusCode is still 0.
                    if (Starman.getInstance().getStorage().getNetworkType() != StorageManager.NetworkType.WIFI) {
                        statusCode = -10000;
                        StarmanLogger.logStatus("starman statusCode > " + statusCode);
                        break;
                    }
                }
                try {
                    result = transfer(model);
                    if (result == 2 || result == 1) {
                        break;
                    }
                } catch (Throwable throwable) {
                    e = throwable;
                    e.printStackTrace();
                }
                // Counts both failed and exception-throwing attempts; only results 1 and 2 leave
                // the loop before this check.
                i++;
                if (i >= maxRetries) {
                    break;
                }
            }
        }

        // The model goes back to the pool before the outcome is reported, so it must not be used
        // after this line.
        BreakpointModelPool.getInstance().recycle(model);

        if (result == 2) {
            statusCode = 200;
            StarmanLogger.logStatus("starman statusCode > " + statusCode);
            onFinish(this);
        } else if (result == 3) {
            lastError = e;
            resolveErrorCode();
            onFail(this);
        } else if (result == 1) {
            statusCode = -10001;
            StarmanLogger.logStatus("starman statusCode > " + statusCode);
            onCancel(this);
        }
    }

    /**
     * Only fills in a code when no earlier stage set one. It maps the last exception type to a
     * code, and uses -10007 for any other exception or when there was none.
     */
    private void resolveErrorCode() {
        if (statusCode == 0) {
            if (lastError == null) {
                statusCode = -10007;
            } else {
                if (lastError instanceof CertPathValidatorException) {
                    statusCode = -10005;
                } else if (lastError instanceof SocketTimeoutException) {
                    statusCode = -10006;
                } else if (lastError instanceof FileNotFoundException) {
                    statusCode = -10008;
                } else {
                    statusCode = -10007;
                }
                StarmanLogger.logStatus("starman statusCode > " + statusCode);
                StarmanLogger.logStatus("starman exception > " + ExceptionUtils.getStackTrace(lastError));
            }
        }
    }

    /**
     * A per-task timeout timer run on the session looper. Its first run records the start, reports
     * running and re-posts itself after getExpectedLength() ms. Its second run means the time ran
     * out. If getExpectedLength() is 0 or less, there is no second run.
     */
    class DownloadCell implements Runnable {

        String taskKey;
        DownloadTask task;
        long startTime;
        boolean wifiRequired;

        public DownloadCell(String key, DownloadTask task) {
            this.taskKey = key;
            this.task = task;
            this.wifiRequired = task.isAllowResume();
        }

        /**
         * Posts a start callback only if the session has already reached RUNNING, which happens
         * only after onProgress has run.
         */
        private void reportRunning() {
            boolean canReport = false;
            synchronized (lock) {
                if (status == SessionStatus.RUNNING) {
                    canReport = true;
                }
            }
            if (canReport) {
                postStart(task);
            }
        }

        @Override
        public void run() {
            if (startTime == 0) {
                startTime = StarmanUtils.currentTime();
                reportRunning();
                if (task.getExpectedLength() > 0) {
                    postDelayed(this, task.getExpectedLength());
                }
            } else {
                // A timeout counts only if the cell is still in cells; remove, cancel and the
                // finish paths either clear the cell or remove this callback first. The task then
                // fails with -10002.
                boolean timeoutFound = false;
                synchronized (lock) {
                    int index = cells.indexOfValue(this);
                    if (index >= 0) {
                        cells.removeAt(index);
                        if (!task.isFinished() && !finished) {
                            task.setResponseCode(-10002);
                            timeoutFound = true;
                        }
                    }
                }
                if (timeoutFound) {
                    onTaskFailed(this);
                }
            }
        }
    }

    /**
     * Compares validators only when both the response and the model carry at least one. The etag
     * is checked first, then Last-Modified when both values are above 0. For example, an empty
     * model etag with Last-Modified 5 versus a network value of 7 is reported as changed.
     */
    private boolean isContentChanged(String netEtag, long netLastModifyLong, com.dianping.starman.breakpoint.BreakpointModel model) {
        boolean result = false;
        boolean nullData = (!TextUtils.isEmpty(netEtag) || netLastModifyLong != 0) && (!TextUtils.isEmpty(model.getEtag()) || model.getLastModified() != 0);
        if (nullData) {
            if (!TextUtils.isEmpty(netEtag) && !TextUtils.isEmpty(model.getEtag()) && !netEtag.equals(model.getEtag())) {
                result = true;
            } else if (netLastModifyLong > 0 && model.getLastModified() > 0 && netLastModifyLong != model.getLastModified()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns null when the retry budget is exceeded, the session is cancelled, or there is no
     * response. Otherwise it returns a ready handle that owns the request, response and file. Each
     * call, including the recursive ones for redirects and changed content, increments retryCount,
     * which bounds the recursion.
     */
    private ConnectionHandle openConnection(com.dianping.starman.breakpoint.BreakpointModel model) throws Exception {
        if (retryCount > StarmanConfig.getRetryLimit()) {
            return null;
        } else {
            retryCount++;
            com.dianping.starman.action.DownloadRequest request = Starman.getInstance().getNetworkManager().createRequest(requestUrl);
            com.dianping.starman.action.DownloadRequest.Response response = null;
            ConnectionHandle handle;

            if (headers != null) {
                for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                    request.addHeaders(entry.getKey(), entry.getValue());
                }
            }

            if (model.isResumeEnabled()) {
                // For a model at position 1000, the header is "bytes=1000-", asking for everything
                // from that offset.
                request.addHeader("Range", new StringBuffer("bytes=").append(model.getPosition()).append("-").toString());
                if (model.getPosition() > 0) {
                    StarmanLogger.logStatus("starman breakpoint position : ~~~~~~~~~~ > " + model.getPosition());
                }
            }

            if (cancelled) {
                return null;
            }
            // the request is released here when it fails or is not handed on
            boolean needRelease = false;
            try {
                response = request.execute();
            } catch (Exception e) {
                statusCode = -10003;
                StarmanLogger.logStatus("starman statusCode > " + statusCode);
                StarmanLogger.logStatus("starman exception > " + ExceptionUtils.getStackTrace(e));
                needRelease = true;
                throw e;
            } finally {
                if (request != null && needRelease) {
                    request.disconnect();
                }
            }
            if (cancelled) {
                return null;
            }
            if (response != null) {
                StarmanUtils.makeDirs(saveDir);
                File file = new File(filePath);
                String path = file.getAbsolutePath();
                model.setFilePath(filePath);
                handle = null;
                StarmanLogger.logStatus("starman breakpoint value > " + response.toString());
                try {
                    // A full response restarts the model and writes from offset 0 of the file. A
                    // redirect recurses to the Location URL. A partial response continues from the
                    // model position.
                    if (!response.isPartialContent()) {
                        if (response.isSuccessful()) {
                            model.reset();
                            model.setResumeEnabled(false);
                            // Mode "rws" makes every write to the file and its metadata
                            // synchronous, which keeps the saved breakpoint position consistent
                            // with the bytes on disk.
                            RandomAccessFile randomAccessFile = new RandomAccessFile(path, "rws");
                            long totalBytes = StarmanUtils.getLongHeader(response.getHeaders(), "Content-Length");
                            model.setTotalLength(totalBytes);
                            totalLength = totalBytes;
                            handle = new ConnectionHandle();
                            handle.request = request;
                            handle.file = randomAccessFile;
                            handle.response = response;
                            handle.ready = true;
                        } else if (response.isRedirect()) {
                            model.setResumeEnabled(false);
                            model.reset();
                            String location = StarmanUtils.getHeader(response.getHeaders(), "Location");
                            // Redirects are followed only when a Location header is present and
                            // StarmanConfig.isEnabled() allows it.
                            if (!TextUtils.isEmpty(location) && StarmanConfig.isEnabled()) {
                                requestUrl = location;
                                if (allowRedirect && retryCount <= StarmanConfig.getRetryLimit()) {
                                    handle = openConnection(model);
                                }
                            }
                        }
                    } else {
                        final String eTag = StarmanUtils.getHeader(response.getHeaders(), "etag");
                        String expiresHeader = StarmanUtils.getHeader(response.getHeaders(), "Expires");
                        String lastModifyHeader = StarmanUtils.getHeader(response.getHeaders(), "Last-Modified");
                        long expiresLong = TextUtils.isEmpty(expiresHeader) ? 0 : StarmanUtils.parseHttpDate(expiresHeader);
                        long netLastModifyLong = TextUtils.isEmpty(lastModifyHeader) ? 0 : StarmanUtils.parseHttpDate(lastModifyHeader);
                        boolean dataModify = isContentChanged(eTag, netLastModifyLong, model);
                        // When the server's content no longer matches the stored validators, the
                        // model is reset and a new request is made. The finally block still runs
                        // and disconnects this request, since the new handle holds a different
                        // one.
                        if (dataModify) {
                            StarmanLogger.logStatus("starman net data modify > netEtag = " + eTag + "netLastModifyLong = " + netLastModifyLong);
                            model.reset();
                            handle = openConnection(model);
                            return handle;
                        }
                        // With the model at position 1000 and a Content-Length of 500 for the
                        // remaining range, the total becomes 1500, and the file is sought to 1000
                        // before writing.
                        long newLength = model.getPosition() + StarmanUtils.getLongHeader(response.getHeaders(), "Content-Length");
                        model.setTotalLength(newLength);
                        model.refresh();
                        model.setLastModified(netLastModifyLong);
                        model.setExpires(expiresLong);
                        model.setEtag(eTag);
                        RandomAccessFile randomAccessFile = new RandomAccessFile(path, "rws");
                        randomAccessFile.seek(model.getPosition());
                        totalLength = newLength;
                        handle = new ConnectionHandle();
                        handle.request = request;
                        handle.response = response;
                        handle.file = randomAccessFile;
                        handle.ready = true;
                    }
                } catch (Throwable throwable) {
                    statusCode = -10010;
                    StarmanLogger.logStatus("starman statusCode > " + statusCode);
                    StarmanLogger.logStatus("starman exception > " + ExceptionUtils.getStackTrace(throwable));
                    needRelease = true;
                    throw throwable;
                } finally {
                    // Disconnects unless a returned handle now owns exactly this request. This
                    // covers failures, unhandled status codes and recursive calls.
                    if (request != null && (needRelease || handle == null || handle.request != request)) {
                        request.disconnect();
                    }
                }
            } else {
                handle = null;
            }
            return handle;
        }
    }

    // returns 1 when cancelled, 2 when finished and 3 when failed
    private int transfer(com.dianping.starman.breakpoint.BreakpointModel model) throws Exception {
        // Stays 3 when openConnection gives no ready handle, which counts as a failed attempt in
        // download.
        int result = 3;
        // Each attempt from download gets a fresh redirect and retry budget inside openConnection.
        retryCount = 0;
        ConnectionHandle connectionHandle = openConnection(model);
        if (connectionHandle != null) {
            if (connectionHandle.ready) {
                if (cancelled) {
                    connectionHandle.request.disconnect();
                    connectionHandle.file.close();
                    return 1;
                }
                byte[] buff = bufferPool.obtain(65536);
                try {
                    int readBytes;
                    // The interval is read once per attempt, so tasks merged during the transfer
                    // do not change this attempt's throttle.
                    int progressIntervalTime = progressInterval;
                    long currentTimeMillis = System.currentTimeMillis();
                    InputStream inputStream = connectionHandle.response.getInputStream();
                    // The model state is 1 while bytes are being written and 2 after completion;
                    // prepareBreakpoint uses state 1 to decide whether leftover progress is still
                    // usable.
                    model.setState(1);

                    StarmanLogger.logStatus("starman breakpoint position --------");
                    StarmanLogger.logStatus("starman breakpoint position > " + model.getPosition() + " model total : " + model.getTotalLength());

                    do {
                        readBytes = inputStream.read(buff);
                        long endTimeMillis;
                        // End of stream means the file is complete. The finally block still runs,
                        // so the request is disconnected and the file is closed after the return
                        // value is set.
                        if (readBytes == -1) {
                            model.complete(fileName, etag);
                            model.setResultPath(fileName);
                            totalLength = model.getTotalLength();
                            model.setState(2);
                            model.save();
                            return 2;
                        }
                        connectionHandle.file.write(buff, 0, readBytes);
                        model.addPosition(readBytes);
                        // Saving after each chunk lets a later session resume from the last
                        // written position when resume is enabled.
                        if (model.isResumeEnabled()) {
                            model.setState(1);
                            model.save();
                        }

                        StarmanLogger.logStatus("starman breakpoint position > " + model.getPosition() + " model total : " + model.getTotalLength());

                        endTimeMillis = System.currentTimeMillis();
                        // With an interval of 100 and the last report at t=0, a chunk at t=150
                        // triggers onProgress and moves the reference time to 150, while a chunk
                        // at t=80 does not.
                        if (progressEnabled && endTimeMillis - currentTimeMillis > progressIntervalTime) {
                            currentTimeMillis = System.currentTimeMillis();
                            onProgress(this, model.getPosition(), model.getTotalLength());
                        }
                    } while (model.isForceContinue() || !cancelled);
                } catch (Exception e2) {
                    // Read and write failures get -10011 and are rethrown, so download records the
                    // exception and may retry.
                    statusCode = -10011;
                    StarmanLogger.logStatus("starman statusCode > " + statusCode);
                    StarmanLogger.logStatus("starman exception > " + ExceptionUtils.getStackTrace(e2));
                    throw e2;
                } finally {
                    bufferPool.recycle(buff);
                    if (connectionHandle != null) {
                        if (connectionHandle.request != null) {
                            connectionHandle.request.disconnect();
                        }
                        if (connectionHandle.file != null) {
                            connectionHandle.file.close();
                        }
                    }
                }
                return 1;
            }
        }
        return result;
    }

    // returns 2 when the file is already complete, 3 when it has to be downloaded
    private int prepareBreakpoint(com.dianping.starman.breakpoint.BreakpointModel model) {
        boolean newResumeEnabled = resumeEnabled;
        int verifyResult = 0;
        if (model.isComplete()) {
            if (!model.isFileValid()) {
                model.reset();
                verifyResult = 3;
            } else {
                verifyResult = 2;
            }
        } else {
            verifyResult = 3;
        }
        if (verifyResult == 3) {
            boolean oldResumeEnabled = model.isResumeEnabled();
            if (oldResumeEnabled == newResumeEnabled) {
                if (oldResumeEnabled) {
                    if (model.getState() == 1 && (!model.isTempFileExists() || model.isExpired(policy))) {
                        model.reset();
                    }
                } else {
                    model.reset();
                }
            } else {
                model.reset();
                model.setResumeEnabled(newResumeEnabled);
            }
        }
        return verifyResult;
    }

    /**
     * Prefers a model stored under the cache key. Otherwise it takes a pooled one and configures
     * it from the session, then seeds totalLength from whichever model was chosen.
     */
    private com.dianping.starman.breakpoint.BreakpointModel loadBreakpoint() {
        com.dianping.starman.breakpoint.BreakpointModel model = Starman.getInstance().getBreakpointManager().getModel(cacheKey);
        if (model == null) {
            model = BreakpointModelPool.getInstance().obtain();
            model.setResumeEnabled(this.resumeEnabled);
            model.setName(this.etag);
            model.setDirectory(this.saveDir);
            model.setKey(this.cacheKey);
            model.setFilePath(this.filePath);
        }
        totalLength = model.getTotalLength();
        return model;
    }

    /**
     * Schedules onto the session looper; doAddTask and DownloadCell use it for the task timers
     * that removeCallback later cancels.
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        sessionHandler.postDelayed(runnable, delayMillis);
    }

    public void removeCallback(Runnable runnable) {
        sessionHandler.removeCallbacks(runnable);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Runs the whole download synchronously on the calling thread, after lowering that thread's
     * priority to background.
     */
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        download();
    }

    /**
     * Called from a cell's timeout after its cell has been removed. If that was the last cell, the
     * session is ended and, when still queued, unregistered. The task is marked FAIL and its
     * onFail callback is posted to the download looper.
     */
    private void onTaskFailed(DownloadCell cell) {
        boolean needUnregister;
        boolean needPostCancel = false;
        synchronized (lock) {
            needUnregister = tryMarkCancelled() && (queueState == QueueState.SYNC_QUEUE || queueState == QueueState.READY_QUEUE);
            if (!cell.task.isFinished()) {
                cell.task.setState(State.FAIL);
                needPostCancel = true;
            }
        }
        if (needUnregister) {
            unregister();
        }
        if (needPostCancel) {
            postFailed(cell.task);
        }
    }

    /**
     * Ends the session only when no cells remain and it has not finished yet. Callers already hold
     * lock, which Java monitors allow to be taken again.
     */
    private boolean tryMarkCancelled() {
        synchronized (lock) {
            if (cells.size() == 0 && !finished) {
                cancelled = true;
                status = SessionStatus.CANCEL;
                finished = true;
                return true;
            }
            return false;
        }
    }

    /**
     * CANCEL is also the session status after a failure, because stop sets it for both outcomes.
     */
    enum SessionStatus {
        NONE, START, RUNNING, FINISH, CANCEL
    }

    /**
     * Set from outside through setQueueState; SYNC_QUEUE and READY_QUEUE mark a session that is
     * still waiting in the dispatcher and must be unregistered directly when emptied.
     */
    enum QueueState {
        NONE, RUNNING_QUEUE, READY_QUEUE, SYNC_QUEUE
    }

    /**
     * Bundles the open request, its response and the destination file for one attempt. transfer
     * disconnects the request and closes the file in its finally block.
     */
    static class ConnectionHandle {
        private RandomAccessFile file;
        private com.dianping.starman.action.DownloadRequest request;
        private com.dianping.starman.action.DownloadRequest.Response response;
        private boolean ready;
    }
}
