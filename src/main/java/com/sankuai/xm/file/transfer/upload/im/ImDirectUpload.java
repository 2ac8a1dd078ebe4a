package com.sankuai.xm.file.transfer.upload.im;

/**
 * A temporary file, sent as it is.
 */
public class ImDirectUpload extends ImUploadTask {
    public ImDirectUpload(int fileType, long bizType, String filePath, int width, int duration) {
        super(fileType, bizType, filePath, width, duration);
    }
}
