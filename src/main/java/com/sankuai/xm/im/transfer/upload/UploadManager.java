package com.sankuai.xm.im.transfer.upload;

import com.sankuai.xm.file.proxy.AuthHelper;

/**
 * Hands the logged-in user's identity to the file transfers, which sign their requests with it.
 */
public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void setUidAndToken(long uid, String sessionId, String authKey, String token) {
        AuthHelper.setUidAndToken(uid, token);
    }
}
