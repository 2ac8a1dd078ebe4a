/*
 * Decodes a chat-list response. After the parent decode runs, uid, a two-dimensional byte array of
 * chats, next, rescode and requestId are read in that order. Only chats has a getter; the other
 * fields appear solely in toString.
 */
package com.sankuai.xm.base.proto;

import com.sankuai.xm.base.proto.protobase.ShortHeaderPacket;

import java.util.Arrays;

/**
 * 描述: 会话列表响应
 */

public class ChatListRes extends ShortHeaderPacket {

    private long uid;
    private byte[][] chats;
    private int next;
    private int rescode;
    private long requestId;

    public byte[][] getChats() {
        return chats;
    }

    @Override
    public void decode(byte[] bytes) {
        super.decode(bytes);
        uid = readLong();
        chats = readBytesArray();
        next = readInt();
        rescode = readInt();
        requestId = readLong();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PMsgChatListRes{");
        sb.append("uid=").append(uid);
        // Arrays.toString on a byte[][] prints each inner array's default Object string, not its
        // bytes.
        sb.append(", chats=").append(Arrays.toString(chats));
        sb.append(", next=").append(next);
        sb.append(", rescode=").append(rescode);
        sb.append(", requestId=").append(requestId);
        sb.append('}');
        return sb.toString();
    }
}
