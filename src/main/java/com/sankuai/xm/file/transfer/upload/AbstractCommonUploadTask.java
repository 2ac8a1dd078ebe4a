/*
 * Runs one upload attempt as a fixed sequence. start sets state 1 and calls startImpl, which
 * records the start time, then runs the subclass's prepare and, only if that succeeds, its
 * uploadFile. A failing prepare returns whatever errorCode it left set. A failing uploadFile sets
 * result 11009 and error 11015 and returns 11015. Success sets result 0 and state 7 and returns 0.
 */
package com.sankuai.xm.file.transfer.upload;

import com.sankuai.xm.file.transfer.TransferTask;
import com.sankuai.xm.file.util.FileLogUtil;

public abstract class AbstractCommonUploadTask extends TransferTask implements UploadTask {
    public AbstractCommonUploadTask(int maxRetryTimes, long timeoutDuration, int netType, int context) {
        super(maxRetryTimes, timeoutDuration, netType, context);
    }

    @Override
    public int start() {
        setState(1);
        return startImpl();
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    private int startImpl() {
        int ret = 0;
        FileLogUtil.debug("AbstractCommonUploadTask::startImpl => task start: %d", transferContext.getTaskId());
        transferContext.getStatisticsInfo().taskStartTime = System.currentTimeMillis();

        if (!prepare()) {
            FileLogUtil.error("AbstractCommonUploadTask::startImpl => prepare fail task quit: %d", transferContext.getTaskId());
            ret = errorCode;
        } else {
            long createFileTimeTest = System.currentTimeMillis();
            // createPathTime is recorded only on this failure branch and measures how long the
            // failed uploadFile call took.
            if (!uploadFile()) {
                transferContext.getStatisticsInfo().createPathTime = System.currentTimeMillis() - createFileTimeTest;
                setResultCode(11009);
                setErrorCode(11015);
                FileLogUtil.error("AbstractCommonUploadTask::startImpl => task quit [task id: %d] ERROR_UPLOAD_BLOCK_FAIL", transferContext.getTaskId());
                ret = 11015;
            } else {
                setResultCode(0);
                setState(7);
                FileLogUtil.info("AbstractCommonUploadTask::startImpl => task finished [task id: %d]", transferContext.getTaskId());
            }
        }
        return ret;
    }
}
