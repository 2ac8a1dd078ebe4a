/*
 * Converts between DataMessage beans and wire packets: fields of an incoming DataReceivePacket are
 * copied into a new DataMessage, and a DataMessage is built into a DataSendPacket for sending.
 */
package com.sankuai.xm.coredata.util;

import com.sankuai.xm.base.proto.data.DataReceivePacket;
import com.sankuai.xm.base.proto.data.DataSendPacket;
import com.sankuai.xm.base.proto.protobase.ShortHeaderPacket;
import com.sankuai.xm.coredata.bean.DataMessage;
import com.sankuai.xm.login.LoginManager;

/**
 * 数据模型转换
 */
public class DataMessageConverter {
    public static DataMessage toDataMessage(DataReceivePacket proto) {
        DataMessage msg = new DataMessage();
        msg.setFromUid(proto.getFromUid());
        msg.setMsgId(proto.getMsgId());
        msg.setTimestamp(proto.getTimestamp());
        msg.setData(proto.getData());
        return msg;
    }

    public static ShortHeaderPacket toProto(DataMessage msg) {
        DataSendPacket proto = new DataSendPacket();
        // The sender uid and app id come from the current login session, not from the message, so
        // any fromUid set on msg is not used here.
        proto.setFromUid(LoginManager.getInstance().getUid());
        proto.setAppId(LoginManager.getInstance().getAppId());
        proto.setType((byte) 1);
        proto.setData(msg.getData());
        // The message's single toUid is wrapped as a one-element recipient array.
        proto.setToUids(new long[]{msg.getToUid()});
        proto.setTimestamp(msg.getTimestamp());
        return proto;
    }
}
