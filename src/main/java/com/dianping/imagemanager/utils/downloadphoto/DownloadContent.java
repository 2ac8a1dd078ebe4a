package com.dianping.imagemanager.utils.downloadphoto;

/**
 * The bytes of an image file and the URL they came from.
 */
public class DownloadContent {
    public final String url;
    public byte[] data;

    public DownloadContent(String url, byte[] data) {
        this.url = url;
        this.data = data;
    }
}
