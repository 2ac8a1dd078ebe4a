/*
 * Carries an image as a media message: besides the path, url, token, name, size and custom JSON
 * inherited from MediaMessage, it keeps thumbnail, normal and original urls, an image type string
 * and an upload-source flag. copyTo runs the base, then the media, then the image field copies, in
 * that order.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：图片; the three urls are the sizes the file server keeps
 */
public class ImageMessage extends MediaMessage {
    private String mThumbnailUrl = "";
    private String mNormalUrl = "";
    private String mOriginalUrl = "";
    private String mImageType = "";
    /**
     * Starts false; only setUploadSourceImage changes it, and copyTo carries it to another
     * ImageMessage.
     */
    private boolean mUploadSourceImage;

    public ImageMessage() {
        setMsgType(4);
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.mThumbnailUrl = thumbnailUrl;
    }

    public String getNormalUrl() {
        return mNormalUrl;
    }

    public void setNormalUrl(String normalUrl) {
        this.mNormalUrl = normalUrl;
    }

    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.mOriginalUrl = originalUrl;
    }

    public String getImageType() {
        return mImageType;
    }

    public void setImageType(String imageType) {
        this.mImageType = imageType;
    }

    public boolean isUploadSourceImage() {
        return mUploadSourceImage;
    }

    public void setUploadSourceImage(boolean uploadSourceImage) {
        this.mUploadSourceImage = uploadSourceImage;
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        // An ImageMessage target also gets the media fields from MediaMessage.copyTo; a
        // MediaMessage that is not an ImageMessage gets those but not the urls here.
        if (msg instanceof ImageMessage) {
            ImageMessage m = (ImageMessage) msg;
            m.mThumbnailUrl = mThumbnailUrl;
            m.mNormalUrl = mNormalUrl;
            m.mOriginalUrl = mOriginalUrl;
            m.mImageType = mImageType;
            m.mUploadSourceImage = mUploadSourceImage;
        }
    }
}
