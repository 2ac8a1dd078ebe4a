/*
 * Carries a quote reply as a message: the quoted messages, the last reply and a search text, all
 * kept as plain strings that this class never parses. The constructor sets msgType 20, and copyTo
 * passes the three strings to another QuoteMessage after the base fields.
 */
package com.sankuai.xm.im.message.bean;

/**
 * IM消息类型：引用回复
 */
public class QuoteMessage extends IMMessage {
    /**
     * Though plural in name, this is a single string, stored and copied as given.
     */
    private String mQuotedMessages = "";
    private String mLastReplyMessage = "";
    private String mSearchText = "";

    public QuoteMessage() {
        setMsgType(20);
    }

    public String getQuotedMessages() {
        return mQuotedMessages;
    }

    public void setQuotedMessages(String quotedMessages) {
        this.mQuotedMessages = quotedMessages;
    }

    public String getLastReplyMessage() {
        return mLastReplyMessage;
    }

    public void setLastReplyMessage(String lastReplyMessage) {
        this.mLastReplyMessage = lastReplyMessage;
    }

    public String getSearchText() {
        return mSearchText;
    }

    public void setSearchText(String searchText) {
        this.mSearchText = searchText;
    }

    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof QuoteMessage) {
            QuoteMessage m = (QuoteMessage) msg;
            m.mQuotedMessages = mQuotedMessages;
            m.mLastReplyMessage = mLastReplyMessage;
            m.mSearchText = mSearchText;
        }
    }
}
