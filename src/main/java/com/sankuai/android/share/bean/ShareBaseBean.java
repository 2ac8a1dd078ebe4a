/*
 * Holds what one share sends to a channel and moves it between components as a Parcelable. The
 * constructors set the title, text, link and image, and the setters add the rest afterwards.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * a Parcel carries no field names. A bean rebuilt from a Parcel therefore equals the one written
 * only while both lists match.
 */
package com.sankuai.android.share.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a share carries: title, text, link and image, and for a WeChat mini program its id, path,
 * title, image and type. localImage says the image is a file on this device.
 */
public class ShareBaseBean implements Parcelable {

    private String title;
    private String content;
    private String url;
    private String imageUrl;
    private String cid;
    private String miniProgramId;
    private String miniProgramPath;
    private String miniProgramTitle;
    private String miniProgramImageUrl;
    private int miniProgramType;
    private boolean localImage;

    public ShareBaseBean(String title, String content) {
        // With only a title and text, the link and the image start as null.
        this(title, content, null, null);
    }

    public ShareBaseBean(String title, String content, String url, String imageUrl) {
        this.title = title;
        this.content = content;
        this.url = url;
        this.imageUrl = imageUrl;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or moving
     * a field on one side alone shifts every later read onto the wrong value.
     */
    protected ShareBaseBean(Parcel in) {
        title = in.readString();
        content = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        cid = in.readString();
        miniProgramId = in.readString();
        miniProgramPath = in.readString();
        miniProgramTitle = in.readString();
        miniProgramImageUrl = in.readString();
        miniProgramType = in.readInt();
        // The flag travels as an int because Parcel has no boolean write before API 29; any
        // nonzero value reads back as true.
        localImage = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeString(cid);
        dest.writeString(miniProgramId);
        dest.writeString(miniProgramPath);
        dest.writeString(miniProgramTitle);
        dest.writeString(miniProgramImageUrl);
        dest.writeInt(miniProgramType);
        // Written as 1 or 0 to match the nonzero test in the Parcel constructor.
        dest.writeInt(localImage ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // The bean holds no file descriptors, so it reports no special contents.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild the bean from a
     * Parcel; renaming it or making it non-static breaks unparceling.
     */
    public static final Creator<ShareBaseBean> CREATOR = new Creator<ShareBaseBean>() {
        @Override
        public ShareBaseBean createFromParcel(Parcel in) {
            return new ShareBaseBean(in);
        }

        @Override
        public ShareBaseBean[] newArray(int size) {
            return new ShareBaseBean[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The image is the only constructor field that can be replaced later, so a caller can swap in
     * another image after construction.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    public void setMiniProgramTitle(String miniProgramTitle) {
        this.miniProgramTitle = miniProgramTitle;
    }

    public void setMiniProgramImageUrl(String miniProgramImageUrl) {
        this.miniProgramImageUrl = miniProgramImageUrl;
    }

    /** 0 the released program, else a test or preview version. */
    public void setMiniProgramType(int miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    public void setLocalImage(boolean localImage) {
        this.localImage = localImage;
    }
}
