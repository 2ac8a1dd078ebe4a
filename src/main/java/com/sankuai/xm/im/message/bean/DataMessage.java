/*
 * Pass-through message bean carrying a numeric type, a raw byte payload exposed through getData
 * and setData, insId and insType defaulting to -1, and a JSONObject. The constructor sets message
 * type -2.
 */
package com.sankuai.xm.im.message.bean;

import org.json.JSONObject;

/**
 * IM消息类型：透传消息
 * <p>
 */
public class DataMessage extends IMMessage {
    private int type = 0;
    private byte[] message = null;
    private int insId = -1;
    private int insType = -1;
    private JSONObject msg;

    public DataMessage() {
        setMsgType(-2);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getData() {
        return message;
    }

    public void setData(byte[] message) {
        this.message = message;
    }

    public int getInsId() {
        return insId;
    }

    public void setInsId(int insId) {
        this.insId = insId;
    }

    public int getInsType() {
        return insType;
    }

    public void setInsType(int insType) {
        this.insType = insType;
    }

    public JSONObject getMsg() {
        return msg;
    }

    public void setMsg(JSONObject msg) {
        this.msg = msg;
    }

    /**
     * Plain reference assignment, so the target shares the same byte array and JSONObject as this
     * message. Changing the contents of either one affects both messages.
     */
    @Override
    public void copyTo(IMMessage msg) {
        super.copyTo(msg);
        if (msg instanceof DataMessage) {
            DataMessage dataMessage = (DataMessage) msg;
            dataMessage.type = this.type;
            dataMessage.message = this.message;
            dataMessage.insId = this.insId;
            dataMessage.insType = this.insType;
            dataMessage.msg = this.msg;
        }
    }
}
