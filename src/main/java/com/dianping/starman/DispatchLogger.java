/*
 * Formats download results and dispatcher queue counts into one-line debug messages and passes
 * them to StarmanLogger. Every method returns without building a string unless
 * StarmanConfig.isDebug() is true. One shared instance is created lazily with double-checked
 * locking.
 */
package com.dianping.starman;

import com.dianping.starman.util.StarmanLogger;

public class DispatchLogger {

    /**
     * volatile so that a thread which skips the synchronized block in getInstance still sees a
     * fully constructed object.
     */
    private static volatile DispatchLogger instance;

    private DispatchLogger() {
    }

    public static DispatchLogger getInstance() {
        // The outer check avoids taking the class lock once the instance exists. The inner check
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (DispatchLogger.class) {
                if (instance == null) {
                    instance = new DispatchLogger();
                }
            }
        }
        return instance;
    }

    /**
     * Produces "taskResult success > url : … | code : … | interval : … | contentLength : …". When
     * a throwable is given, its message is appended on a new line and its stack trace is printed
     * after the log call.
     */
    public void logSuccess(String url, int code, int costTime, long contentLength, Throwable throwable) {
        if(StarmanConfig.isDebug()){
            StringBuilder successStr = new StringBuilder();
            successStr.append("taskResult success > ")
                    .append("url : ").append(url).append(" | ")
                    .append("code : ").append(code).append(" | ")
                    .append("interval : ").append(costTime).append(" | ")
                    .append("contentLength : ").append(contentLength);

            if (throwable != null) {
                successStr.append(" | \n").append(throwable.getMessage());
            }
            StarmanLogger.log(successStr.toString());
            if(throwable != null) throwable.printStackTrace();
        }
    }

    /**
     * Same layout and throwable handling as logSuccess, but prefixed "taskResult fail >".
     */
    public void logFailure(String url, int code, int costTime, long contentLength, Throwable throwable) {
        if(StarmanConfig.isDebug()){
            StringBuilder failStr = new StringBuilder();
            failStr.append("taskResult fail > ")
                    .append("url : ").append(url).append(" | ")
                    .append("code : ").append(code).append(" | ")
                    .append("interval : ").append(costTime).append(" | ")
                    .append("contentLength : ").append(contentLength);

            if (throwable != null) {
                failStr.append(" | \n").append(throwable.getMessage());
            }
            StarmanLogger.log(failStr.toString());
            if(throwable != null) throwable.printStackTrace();
        }
    }

    /**
     * concurrent is printed under the label activityThread and runningPictureCount under
     * threadFlag, so read the output by those labels.
     */
    public void logDispatcherStatus(String action, int readyCount, int syncCount, int runningCount, int concurrent, int runningPictureCount) {
        if(StarmanConfig.isDebug()){
            StarmanLogger.log("dispatcherStatus " + action
                    + "> readyQueue : " + readyCount
                    + " syncQueue : " + syncCount
                    + " runningQueue : " + runningCount
                    + " activityThread : " + concurrent
                    + " threadFlag : " + runningPictureCount
            );
        }
    }
}
