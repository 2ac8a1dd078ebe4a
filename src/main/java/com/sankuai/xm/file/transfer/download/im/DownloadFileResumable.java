package com.sankuai.xm.file.transfer.download.im;

/**
 * Like DownloadFile, but continues a partial download (Range request) where it stopped.
 */
public class DownloadFileResumable extends ImDownloadTask {
    public DownloadFileResumable(String token, long bizType, String url, String fileName, String savePath, String extra) {
        super(token, bizType, url, fileName, savePath, extra);
    }

    @Override
    protected boolean isResumable() {
        return true;
    }
}
