package com.sankuai.xm.file.transfer.upload.im;

/**
 * A file of at most 30 MB sent with the upload flag; a flagged file skips the media server's
 * processing.
 */
public class ImSmallFlaggedUpload extends ImUploadTask {
    private boolean flagged;

    public ImSmallFlaggedUpload(int fileType, long bizType, String filePath, int width, int duration) {
        super(fileType, bizType, filePath, width, duration);
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public String getContentType() {
        return flagged ? "application/octet-stream" : super.getContentType();
    }
}
