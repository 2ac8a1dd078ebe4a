package com.sankuai.xm.file.transfer.download.im;

/**
 * Downloads any URL, without the file server's authentication.
 */
public class DownloadUriFile extends ImDownloadTask {
    public DownloadUriFile(String token, long bizType, String url, String fileName, String savePath, String extra) {
        super(token, bizType, url, fileName, savePath, extra);
    }

    @Override
    protected boolean needsAuth() {
        return false;
    }
}
