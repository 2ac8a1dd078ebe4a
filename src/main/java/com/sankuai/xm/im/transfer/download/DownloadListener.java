package com.sankuai.xm.im.transfer.download;

/**
 * Results of saving a message's file to the user's favorites.
 */
public interface DownloadListener {
    void onFileFavorite(String sessionId, String favoriteId, int errorCode);

    void onVideoFavorite(String sessionId, String favoriteId, int errorCode);
}
