/*
 * Link message bean with title, image, content and link strings, all empty by default; the
 * constructor sets message type 6.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：链接消息
 * <p>
 */
public class LinkMessage extends IMMessage {
    private String mTitle = "";
    private String mImage = "";
    private String mContent = "";
    private String mLink = "";

    public LinkMessage() {
        setMsgType(6);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    /**
     * The inherited copy runs first, then the four strings are assigned only if the target is a
     * LinkMessage. Strings are immutable, so sharing them does not tie the two messages together.
     */
    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof LinkMessage) {
            LinkMessage linkMessage = (LinkMessage) msg;
            linkMessage.mTitle = this.mTitle;
            linkMessage.mImage = this.mImage;
            linkMessage.mContent = this.mContent;
            linkMessage.mLink = this.mLink;
        }
    }
}
