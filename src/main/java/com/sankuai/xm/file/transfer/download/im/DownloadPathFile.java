package com.sankuai.xm.file.transfer.download.im;

import com.sankuai.xm.network.setting.SettingManager;

/**
 * Downloads a file named by its path on the file host of the current environment.
 */
public class DownloadPathFile extends ImDownloadTask {
    public DownloadPathFile(String token, long bizType, String url, String fileName, String savePath, String extra) {
        super(token, bizType, url, fileName, savePath, extra);
    }

    @Override
    protected String resolveUrl() {
        String host = SettingManager.getInstance().getEnvironment().getFileHost(false);
        return url.startsWith("/") ? host + url : host + "/" + url;
    }
}
