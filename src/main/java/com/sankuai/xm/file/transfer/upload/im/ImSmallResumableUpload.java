package com.sankuai.xm.file.transfer.upload.im;

/**
 * A small upload the user may resume.
 */
public class ImSmallResumableUpload extends ImSmallUpload {
    public ImSmallResumableUpload(int fileType, long bizType, String filePath, int width, int duration) {
        super(fileType, bizType, filePath, width, duration);
    }
}
