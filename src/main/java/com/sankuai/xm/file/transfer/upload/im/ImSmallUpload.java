package com.sankuai.xm.file.transfer.upload.im;

/**
 * A file of at most 1 MB, sent in one request.
 */
public class ImSmallUpload extends ImUploadTask {
    public ImSmallUpload(int fileType, long bizType, String filePath, int width, int duration) {
        super(fileType, bizType, filePath, width, duration);
    }
}
