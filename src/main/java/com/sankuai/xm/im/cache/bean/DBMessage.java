package com.sankuai.xm.im.cache.bean;

import com.sankuai.xm.im.message.bean.Message;

/**
 * A stored message: the common fields as columns, and in content the JSON of the whole message
 * with the fields of its type. Each category has its own table (see the subclasses).
 */
public class DBMessage extends Message {
    protected String content = "";
    protected int version;
    protected String compatible = "";
    protected String reserveStringFour = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
