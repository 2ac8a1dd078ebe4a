package com.sankuai.xm.file.transfer.upload.im;

import com.sankuai.xm.file.transfer.upload.HttpFileUploadTask;

import java.io.File;

/**
 * Uploads an IM file (image, voice, video, file) to the file server. fileType picks the content
 * type; width, duration and the extra info describe the media.
 */
public class ImUploadTask extends HttpFileUploadTask {
    protected final int fileType;
    protected final int width;
    protected final int duration;
    protected String extraInfo;
    protected boolean compressed;
    protected boolean secure;

    public ImUploadTask(int fileType, long bizType, String filePath, int width, int duration) {
        super(filePath, new File(filePath).getName(), (int) bizType);
        this.fileType = fileType;
        this.width = width;
        this.duration = duration;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = this.encrypted || encrypted;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    @Override
    public void createContext() {
        super.createContext();
        transferContext.setDataType(fileType);
        transferContext.setUploadType(1);
    }

    /**
     * Types: 2 image, 3 voice, 4 video, anything else a plain file.
     */
    @Override
    public String getContentType() {
        switch (fileType) {
            case 2:
                return "image/*";
            case 3:
                return "audio/amr";
            case 4:
                return "video/mp4";
            default:
                return super.getContentType();
        }
    }
}
