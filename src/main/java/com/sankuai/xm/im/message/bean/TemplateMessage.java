/*
 * Carries a template message: template name, title, content, and a link name and url, all strings
 * that start empty. The constructor sets msgType 13, and copyTo, after the base fields, passes the
 * five strings to a target that is also a TemplateMessage.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：模板消息
 */
public class TemplateMessage extends IMMessage {
    private String mTemplateName = "";
    private String mTitle = "";
    private String mContent = "";
    private String mLinkName = "";
    private String mLinkUrl = "";

    public TemplateMessage() {
        setMsgType(13);
    }

    public String getTemplateName() {
        return mTemplateName;
    }

    public void setTemplateName(String templateName) {
        this.mTemplateName = templateName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public String getLinkName() {
        return mLinkName;
    }

    public void setLinkName(String linkName) {
        this.mLinkName = linkName;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.mLinkUrl = linkUrl;
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        // A target of another class gets only the base fields, msgType included, so its type code
        // becomes the source's while it receives none of these strings.
        if (msg instanceof TemplateMessage) {
            TemplateMessage m = (TemplateMessage) msg;
            m.mTemplateName = mTemplateName;
            m.mTitle = mTitle;
            m.mContent = mContent;
            m.mLinkName = mLinkName;
            m.mLinkUrl = mLinkUrl;
        }
    }
}
