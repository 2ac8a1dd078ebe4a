/*
 * Base type for one upload or download: the subclass builds transferContext in createContext and
 * runs the transfer in start. setState and onProgress update that context and pass each change on
 * to the TransferBase manager when one is set. fail records the error without telling the manager.
 * onFinish then gives the listener the error or the final state. createContext must run before any
 * of these, because they all use transferContext.
 */
package com.sankuai.xm.file.transfer;

import com.sankuai.xm.base.util.IoUtil;
import com.sankuai.xm.file.bean.TransferContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * One upload or download run by TransferManager. The task tells its manager about state changes
 * and progress; onFinish reports the outcome (an error when errorCode is set).
 */
public abstract class TransferTask {
    /**
     * Created by the subclass's createContext; until then it is null, and setState, onProgress,
     * fail and getContext cannot be used.
     */
    protected TransferContext transferContext;
    protected int errorCode;
    protected int resultCode;
    protected String errorMessage = "";
    protected final int maxRetryTimes;
    protected final long timeoutDuration;
    protected final int netType;
    /**
     * Optional; while null, state changes and progress are recorded in the context only.
     */
    private TransferBase manager;

    public TransferTask(int maxRetryTimes, long timeoutDuration, int netType, int context) {
        this.maxRetryTimes = maxRetryTimes;
        this.timeoutDuration = timeoutDuration;
        this.netType = netType;
    }

    protected abstract void createContext();

    public abstract int start();

    public TransferContext getContext() {
        return transferContext;
    }

    public void setManager(TransferBase manager) {
        this.manager = manager;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * The context is updated before the manager is told, so a manager that reads the context sees
     * the new state.
     */
    public void setState(int state) {
        transferContext.setState(state);
        if (manager != null) {
            manager.onStateChanged(transferContext, state);
        }
    }

    protected void onProgress(long processed, long total) {
        transferContext.setTransferredSize(processed);
        if (manager != null) {
            manager.onProgress(transferContext, processed, total);
        }
    }

    /**
     * Only the first non-zero code is kept, but the message is overwritten each time; e.g.
     * fail(404, …) then fail(11016, …) leaves errorCode 404 with the second message.
     */
    protected void fail(int code, String message, String requestId) {
        if (errorCode == 0) {
            errorCode = code;
        }
        errorMessage = message + " [request " + requestId + "]";
        // The failed state is written to the context directly, so the manager gets no
        // onStateChanged for it.
        transferContext.setState(6);
    }

    protected void fail(String message, String requestId) {
        // Failures without their own code get 11015.
        fail(11015, message, requestId);
    }

    /**
     * Reports the end of the task to the listener: the error, or the final state.
     */
    public void onFinish(TransferListener listener) {
        if (listener == null) {
            return;
        }
        // A non-zero errorCode takes precedence, whatever state the context holds.
        if (errorCode != 0) {
            listener.onError(transferContext, errorCode, errorMessage);
        } else {
            listener.onStateChanged(transferContext, transferContext.getState());
        }
    }

    protected String readResponse(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line breaks, so a multi-line body comes back as one joined line; the
            // stream is closed in every case, even after a read error.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } finally {
            IoUtil.closeQuietly(in);
        }
    }
}
