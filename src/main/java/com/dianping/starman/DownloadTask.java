/*
 * Describes one download: its source URL, output directory, derived file and temporary paths, and
 * request options. It also records the outcome: response code, bytes downloaded, elapsed time and
 * state. A nested Builder checks the URL and directory, derives a hash key and the paths, and
 * fills in defaults before creating the task. A task is run either by handing it to the shared
 * dispatcher through setListener, or on a worker thread with execute, which runs a DownloadSession
 * and copies its status, file name and length back into the task.
 */
package com.dianping.starman;

import android.os.Looper;
import android.text.TextUtils;

import com.dianping.starman.breakpoint.BreakpointMode;
import com.dianping.starman.listener.DownloadListener;
import com.dianping.starman.util.HashUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class DownloadTask {


    /**
     * Stays -1 until markEnd runs; markStart should be called first, because startTime also starts
     * at -1.
     */
    private int costTime = -1; // 耗时ms
    private long startTime = -1;

    private DownloadListener listener;   //任务回调

    private int responseCode; //执行的返回响应的code

    private long downloadedBytes; //下载的字节数

    /**
     * True for the whole of execute and cleared when it returns; volatile so other threads polling
     * isRunning see the change.
     */
    private volatile boolean running; // 是否在进行中

    /**
     * Hash of url, directory and file name computed in Builder.build; also used as the file name
     * when none is given.
     */
    private String key; //唯一不变的key[请看下面哈希]

    private String url; //保持原始的url

    private Map<String, List<String>> headers; //http 的头

    private int maxThreads; // 允许的最大线程池

    private int bufferSize; //读取buffer大小

    private boolean cancelAll; //取消所有的已经正在执行的任务

    private String directory; //输出文件夹

    private Object tag; //TAG

    private boolean cacheEnabled; //是否允许跟随系统缓存

    private long expectedLength;//文件预期长度

    private boolean allowResume; //允许断点续传

    private StreamType streamType; //文件类型 大文件 小文件，作为分发器的一个参数

    private int priority; // 优先级

    private boolean readOnly;

    private boolean secure;

    private String fileName; //文件名

    private String filePath; //文件输出地址

    private String tempPath; //临时文件地址

    private BreakpointMode breakpointConfig; //断点续传模式，默认正常

    /**
     * Changed only through setState; isActive covers READY, START and PROCESS, isFinished covers
     * FINISH, CANCEL and FAIL, and NONE counts as neither.
     */
    private State state = State.NONE; //任务状态


    void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public DownloadTask(String key,
                        String url,
                        Map<String, List<String>> headers,
                        int maxThreads, int bufferSize,
                        boolean cancelAll,
                        String directory,
                        Object tag,
                        boolean cacheEnabled,
                        String fileName,
                        long expectedLength,
                        boolean allowResume,
                        StreamType streamType,
                        int priority,
                        boolean readOnly,
                        boolean secure,
                        String filePath,
                        String tempPath,
                        BreakpointMode breakpointConfig) {
        this.key = key;
        this.url = url;
        this.headers = headers;
        this.maxThreads = maxThreads;
        this.bufferSize = bufferSize;
        this.cancelAll = cancelAll;
        this.directory = directory;
        this.tag = tag;
        this.cacheEnabled = cacheEnabled;
        this.fileName = fileName;
        this.expectedLength = expectedLength;
        this.allowResume = allowResume;
        this.streamType = streamType;
        this.priority = priority;
        this.readOnly = readOnly;
        this.secure = secure;
        this.filePath = filePath;
        this.tempPath = tempPath;
        this.breakpointConfig = breakpointConfig;
    }

    void markStart() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Elapsed milliseconds since markStart; the int cast limits the useful range to about 24.8
     * days.
     */
    void markEnd() {
        this.costTime = (int) (System.currentTimeMillis() - startTime);
    }

    int getCostTime() {
        return costTime;
    }

    public DownloadListener getListener() {
        return listener;
    }

    void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * execute sets exactly one of these three states whenever it actually runs a session.
     */
    public boolean isFinished() {
        return state == State.FINISH || state == State.CANCEL || state == State.FAIL;
    }

    public boolean isSecure() {
        return secure;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public BreakpointMode getBreakpointConfig() {
        return breakpointConfig;
    }

    public boolean isActive() {
        return state == State.READY || state == State.START || state == State.PROCESS;
    }

    void setState(State newState) {
        state = newState;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isCancelAll() {
        return cancelAll;
    }

    public long getExpectedLength() {
        return expectedLength;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getKey() {
        return key;
    }

    void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isAllowResume() {
        return allowResume;
    }

    public String getUrl() {
        return url;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    public int getMaxThreads() {
        return maxThreads;
    }

    /**
     * Besides storing the callback, this hands the task to the shared dispatcher's addTask, so
     * each call passes it again; Starman needs a context already set or getInstance throws.
     */
    public void setListener(DownloadListener listener) {
        this.listener = listener;
        Starman.getInstance().getDispatcher().addTask(this);
    }

    /**
     * Runs the download on the calling thread and returns this same task with its result fields
     * filled in; synchronized so two callers on one task run one after the other, and it throws
     * AssertionError on the main looper thread.
     */
    public synchronized DownloadTask execute() {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new AssertionError("Called not allowed in UI thread");
        }
        this.running = true;

        // If state is READY, START or PROCESS, no second session starts, the code -10009 is
        // recorded and state is left unchanged.
        if(isActive()){
            //任务已在进行中
            setResponseCode(-10009);
        }else {
            // The session's status code, resolved file name and total length become this task's
            // response code, file path and downloaded bytes.
            DownloadSession ds = new DownloadSession(this);
            ds.run();
            setResponseCode(ds.statusCode);
            setFilePath(ds.fileName);
            setDownloadedBytes(ds.totalLength);
            // Only HTTP 200 counts as success; -10001 maps to CANCEL, and any other code, e.g. 206
            // or 404, maps to FAIL.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                setState(State.FINISH);
            } else if (responseCode == -10001) {
                //取消
                setState(State.CANCEL);
            } else {
                setState(State.FAIL);
            }
        }
        this.running = false;
        return this;
    }

    /**
     * Cancellation is delegated to the shared dispatcher; this method does not change state
     * itself.
     */
    public void cancel() {
        Starman.getInstance().getDispatcher().cancelTask(this);
    }

    /**
     * Collects options for a DownloadTask; url is fixed at construction, and build derives the
     * key, paths and defaults.
     */
    public static class Builder {

        private final String url;
        private String directory;
        private String fileName;
        private String key;
        private String filePath;
        private String tempPath;
        private int threadCount;
        private boolean forceRefresh = false;
        private boolean allowResume = false;
        long startOffset;
        private boolean allowRedirect = true;
        private boolean nonCancellable = false;
        private boolean forceNetwork = false;
        private Object tag;

        private int priority;

        private Map<String, List<String>> headers;

        /**
         * Stays 300 unless setTimeout is called.
         */
        private int timeoutMs = 300;

        private StreamType streamType;

        private BreakpointMode breakpointConfig;

        public Builder(String url, String directory, String fileName) {
            this.url = url;
            this.directory = directory;
            this.fileName = fileName;
        }

        public Builder setTimeout(int timeout) {
            this.timeoutMs = timeout;
            return this;
        }

        public Builder setStreamType(StreamType streamType) {
            this.streamType = streamType;
            return this;
        }

        /**
         * Leaves the file name empty, so build falls back to the hash key as the file name.
         */
        public Builder(String url, String directory) {
            this(url, directory, "");
        }

        public Builder setNonCancellable(boolean nonCancellable) {
            this.nonCancellable = nonCancellable;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setAllowRedirect(boolean allowRedirect) {
            this.allowRedirect = allowRedirect;
            return this;
        }

        public Builder setAllowResume(boolean allowResume) {
            this.allowResume = allowResume;
            return this;
        }

        public Builder setForceNetwork(boolean forceNetwork) {
            this.forceNetwork = forceNetwork;
            return this;
        }


        public Builder setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        /**
         * Joins directory and file name with the platform separator, e.g. /sdcard/dl and a.apk
         * give /sdcard/dl/a.apk; relies on build having already defaulted fileName.
         */
        private String buildFilePath() {
            StringBuilder filePathTmp = new StringBuilder(directory);
            filePathTmp.append(File.separator);
            filePathTmp.append(fileName);
            return filePathTmp.toString();
        }

        /**
         * Same as the final path with _temp appended, e.g. /sdcard/dl/a.apk_temp, so the partial
         * file sits beside the final one.
         */
        private String buildTempPath() {
            StringBuilder filePathTmp = new StringBuilder(directory);
            filePathTmp.append(File.separator);
            filePathTmp.append(fileName);
            filePathTmp.append("_temp");
            return filePathTmp.toString();
        }

        /**
         * Checks inputs, derives the key, defaults and paths in a fixed order, then creates the
         * task.
         */
        public DownloadTask build() {
            // A null or empty url or directory throws NullPointerException.
            if (TextUtils.isEmpty(url)) {
                throw new NullPointerException("url is null");
            }
            if (TextUtils.isEmpty(directory)) {
                throw new NullPointerException("fileDirectory is null");
            }
            // Hashed before the file name is defaulted, so with no name it covers url plus
            // directory plus an empty string; equal url, directory and name always give the same
            // key.
            key = HashUtil.hash(new StringBuilder(url).append(directory).append(fileName).toString());
            if (streamType == null) {
                streamType = StreamType.BIGFILE_STREAM;
            }
            // Must run before buildFilePath and buildTempPath, which append fileName; an empty
            // name becomes the key.
            if (TextUtils.isEmpty(fileName)) {
                fileName = String.valueOf(key);
            }
            filePath = buildFilePath();
            tempPath = buildTempPath();

            // An unset breakpoint mode falls back to NORMAL, just as an unset stream type falls
            // back to BIGFILE_STREAM above.
            if (breakpointConfig == null) {
                breakpointConfig = BreakpointMode.NORMAL;
            }

            return new DownloadTask(key, url, headers, threadCount, priority, forceRefresh, directory, tag, allowRedirect, fileName, startOffset, allowResume, streamType, timeoutMs, nonCancellable, forceNetwork, filePath, tempPath, breakpointConfig);
        }

    }

    /**
     * Package-private lifecycle states; only code in this package moves a task between them.
     */
    enum State {
        NONE,
        READY,
        START,
        PROCESS,
        FINISH,
        CANCEL,
        FAIL
    }

    public enum StreamType {
        PICTURE_STREAM,
        BIGFILE_STREAM
    }
}
