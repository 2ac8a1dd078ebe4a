package com.sankuai.xm.file.transfer.download.im;

/**
 * Downloads a file of the IM file server by its url.
 */
public class DownloadFile extends ImDownloadTask {
    public DownloadFile(String token, long bizType, String url, String fileName, String savePath, String extra) {
        super(token, bizType, url, fileName, savePath, extra);
    }
}
