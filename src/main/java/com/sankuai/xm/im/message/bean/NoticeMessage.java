/*
 * Carries a notice with title, image, content and link strings as a message with msgType 14;
 * copyTo passes all four on after the base fields when the target is also a NoticeMessage.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：公告
 */
public class NoticeMessage extends IMMessage {
    /**
     * Each string starts empty; the setters store null as given.
     */
    private String mTitle = "";
    private String mImage = "";
    private String mContent = "";
    private String mLink = "";

    public NoticeMessage() {
        setMsgType(14);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * The text a notice is summed up by: its title.
     */
    public String getNoticeText() {
        // Only mTitle is returned, so a notice with an empty title gives an empty summary even
        // when mContent has text.
        return mTitle;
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

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof NoticeMessage) {
            NoticeMessage m = (NoticeMessage) msg;
            m.mTitle = mTitle;
            m.mImage = mImage;
            m.mContent = mContent;
            m.mLink = mLink;
        }
    }
}
