package com.sankuai.xm.file.transfer.upload.im;

/**
 * A large upload the user may resume.
 */
public class ImLargeResumableUpload extends ImLargeUpload {
    public ImLargeResumableUpload(int fileType, long bizType, String filePath, int width, int duration) {
        super(fileType, bizType, filePath, width, duration);
    }
}
