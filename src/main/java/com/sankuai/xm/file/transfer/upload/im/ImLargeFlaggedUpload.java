package com.sankuai.xm.file.transfer.upload.im;

/**
 * A file over 30 MB sent with the upload flag.
 */
public class ImLargeFlaggedUpload extends ImUploadTask {
    public ImLargeFlaggedUpload(int fileType, long bizType, String filePath, int width, int duration) {
        super(fileType, bizType, filePath, width, duration);
    }
}
