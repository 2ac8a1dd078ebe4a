package com.sankuai.xm.file.transfer.upload.im;

/**
 * A file over 1 MB, streamed in chunks.
 */
public class ImLargeUpload extends ImUploadTask {
    public ImLargeUpload(int fileType, long bizType, String filePath, int width, int duration) {
        super(fileType, bizType, filePath, width, duration);
    }
}
