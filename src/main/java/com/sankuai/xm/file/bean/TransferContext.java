/*
 * Mutable record of one upload or download. It holds the task's identity (key and request id),
 * state, file and type settings, sizes, HTTP and server error codes, and the server's
 * FileInfoBean. Two nested holders keep timing statistics and file metadata. Both holders are
 * created with the context and changed in place, never replaced, so references to them stay valid
 * for the task's life.
 */
package com.sankuai.xm.file.bean;

/**
 * State of one transfer task. States: 1 running, 3 queued, 4 paused, 5 cancelled, 6 failed,
 * 7 finished. The key (file path + biz type, or the url) names the task in the manager.
 */
public class TransferContext {
    /**
     * Also returned by getTaskId, so the task id and the manager's key are the same string.
     */
    private String key;
    private int requestId;
    /**
     * Volatile, so a state set on one thread is seen by any thread calling getState; the other
     * fields have no such guarantee.
     */
    private volatile int state;
    private int dataType;
    private int saveType;
    private int uploadType;
    private long bizType;
    private String filePath;
    private long offset;
    private long transferredSize;
    private long fileSize;
    private int httpCode;
    private int serverErrorCode;
    private FileInfoBean fileInfo;
    /**
     * Created with the context and returned by reference, so callers fill its public fields
     * directly.
     */
    private final StatisticsInfo statisticsInfo = new StatisticsInfo();
    private final FileMeta fileMeta = new FileMeta();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTaskId() {
        return key;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public long getBizType() {
        return bizType;
    }

    public void setBizType(long bizType) {
        this.bizType = bizType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getTransferredSize() {
        return transferredSize;
    }

    public void setTransferredSize(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getServerErrorCode() {
        return serverErrorCode;
    }

    public void setServerErrorCode(int serverErrorCode) {
        this.serverErrorCode = serverErrorCode;
    }

    public FileInfoBean getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfoBean fileInfo) {
        this.fileInfo = fileInfo;
    }

    public StatisticsInfo getStatisticsInfo() {
        return statisticsInfo;
    }

    public FileMeta getFileMeta() {
        return fileMeta;
    }

    /**
     * Public fields with no locking: the request url and the times for task start, MD5 calculation
     * and path creation.
     */
    public static class StatisticsInfo {
        public String url;
        public long taskStartTime;
        public long calculateMD5Time;
        public long createPathTime;
    }

    /**
     * Size and MD5 recorded for the local file, kept apart from the server's FileInfoBean.
     */
    public static class FileMeta {
        private long size;
        private String md5;

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}
