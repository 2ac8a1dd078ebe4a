package com.sankuai.xm.base.voicemail;

import java.io.File;

public interface VoiceRecordListener {
    void onRecordStart(String localPath);

    void onRecordError(String localPath);

    /**
     * totalTime in ms, fileSize in bytes.
     */
    void onRecordComplete(long totalTime, long fileSize, File outFile);
}
