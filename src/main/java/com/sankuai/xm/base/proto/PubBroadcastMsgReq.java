/*
 * Decodes a broadcast message request. After the parent decode, twelve fields from deviceType
 * through toDeviceTypes are read in a fixed order, mixing fixed-width numbers, strings and a raw
 * byte-array message. Getters expose the ids, message body, cts and extension, while type,
 * pushType, delta, deviceType and toDeviceTypes are visible only through toString.
 */
package com.sankuai.xm.base.proto;

import com.sankuai.xm.base.proto.protobase.ShortHeaderPacket;

import java.util.Arrays;

public class PubBroadcastMsgReq extends ShortHeaderPacket {

    private byte deviceType;
    private String msgUuid;
    private long msgId;
    private long fromUid;
    private short toAppId;
    private int type;
    private byte[] message;
    private long cts;
    private int pushType;
    private int delta;
    private String extension;
    /**
     * Holds -1 until decode runs, and decode always overwrites it with the last byte it reads.
     */
    private byte toDeviceTypes = -1;

    public String getMsgUuid() {
        return msgUuid;
    }

    public long getFromUid() {
        return fromUid;
    }

    public byte[] getMessage() {
        return message;
    }

    public long getCts() {
        return cts;
    }

    public long getMsgId() {
        return msgId;
    }

    public short getToAppId() {
        return toAppId;
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public void decode(byte[] bytes) {
        super.decode(bytes);
        deviceType = readByte();
        msgUuid = readString();
        msgId = readLong();
        fromUid = readLong();
        toAppId = readShort();
        type = readInt();
        message = readBytes();
        cts = readLong();
        pushType = readInt();
        delta = readInt();
        extension = readString();
        // toDeviceTypes is the final field read, so its value depends on every earlier read
        // consuming exactly its own bytes.
        toDeviceTypes = readByte();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PPubBoardcastMsgReq{");
        sb.append("deviceType=").append(deviceType);
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", msgId=").append(msgId);
        sb.append(", fromUid=").append(fromUid);
        sb.append(", toAppId=").append(toAppId);
        sb.append(", type=").append(type);
        // message is a single byte[], so Arrays.toString lists its byte values.
        sb.append(", message=").append(Arrays.toString(message));
        sb.append(", cts=").append(cts);
        sb.append(", pushType=").append(pushType);
        sb.append(", delta=").append(delta);
        sb.append(", extension=").append(extension);
        sb.append(", toDeviceTypes=").append(toDeviceTypes);
        sb.append('}');
        return sb.toString();
    }
}
