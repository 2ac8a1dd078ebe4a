package com.dianping.imagemanager.utils.downloadphoto;

/**
 * Fetches an image into the caches for later display and reports its size.
 */
public class DownloadPhotoManager {
    private static final DownloadPhotoManager INSTANCE = new DownloadPhotoManager();

    public static DownloadPhotoManager getInstance() {
        return INSTANCE;
    }

    /**
     * imageType as in ImageRequest (-1: from the file).
     */
    public DownloadInfo download(String url, int imageType, DownloadListener listener) {
        ImageRequest request = new ImageRequest.Builder(url).setImageType(imageType).build();
        ImageDownloader.getInstance().exec(request, listener);
        return request;
    }
}
