/*
 * Carries a text message with its font name, font size, bold flag and a cipher type, on top of the
 * base fields; the constructor sets msgType 1. copyTo passes all five on to another TextMessage
 * after the base fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：文本
 */
public class TextMessage extends IMMessage {
    private String mText = "";
    private String mFontName = "";
    /**
     * Font size defaults to 12 and bold to false; setFontSize takes any int with no range check.
     */
    private int mFontSize = 12;
    private boolean mBold;
    /**
     * mCipherType starts at 0; this class never uses it to change mText.
     */
    private short mCipherType;

    public TextMessage() {
        setMsgType(1);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getFontName() {
        return mFontName;
    }

    public void setFontName(String fontName) {
        this.mFontName = fontName;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public void setFontSize(int fontSize) {
        this.mFontSize = fontSize;
    }

    public boolean isBold() {
        return mBold;
    }

    public void setBold(boolean bold) {
        this.mBold = bold;
    }

    public short getCipherType() {
        return mCipherType;
    }

    public void setCipherType(short cipherType) {
        this.mCipherType = cipherType;
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof TextMessage) {
            TextMessage m = (TextMessage) msg;
            m.mText = mText;
            m.mFontName = mFontName;
            m.mFontSize = mFontSize;
            m.mBold = mBold;
            m.mCipherType = mCipherType;
        }
    }
}
