package com.sankuai.xm.im.utils;

import com.google.gson.Gson;
import com.sankuai.xm.im.cache.bean.DBMessage;
import com.sankuai.xm.im.cache.bean.GroupDBMessage;
import com.sankuai.xm.im.cache.bean.KFDBMessage;
import com.sankuai.xm.im.cache.bean.PersonalDBMessage;
import com.sankuai.xm.im.cache.bean.PubDBMessage;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.CalendarMessage;
import com.sankuai.xm.im.message.bean.CallMessage;
import com.sankuai.xm.im.message.bean.CustomEmotionMessage;
import com.sankuai.xm.im.message.bean.DataMessage;
import com.sankuai.xm.im.message.bean.DynamicMessage;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.GPSMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.message.bean.MultiLinkMessage;
import com.sankuai.xm.im.message.bean.NoticeMessage;
import com.sankuai.xm.im.message.bean.QuoteMessage;
import com.sankuai.xm.im.message.bean.RedPacketMessage;
import com.sankuai.xm.im.message.bean.TemplateMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Conversions of messages: the class of each message type, stored and wire forms (JSON of the
 * whole message), and copies for forwarding.
 */
public class MessageUtils {
    private static final Gson GSON = new Gson();
    private static final int[] FORWARD_TYPES = {1, 3, 4, 6, 7, 8, 9, 10, 11, 13, 17, 19, 21};

    public static Class<? extends IMMessage> classOfType(int msgType) {
        switch (msgType) {
            case 1: return TextMessage.class;
            case 2: return AudioMessage.class;
            case 3: return VideoMessage.class;
            case 4: return ImageMessage.class;
            case 5: return CalendarMessage.class;
            case 6: return LinkMessage.class;
            case 7: return MultiLinkMessage.class;
            case 8: return FileMessage.class;
            case 9: return GPSMessage.class;
            case 10:
            case 18: return VCardMessage.class;
            case 11: return EmotionMessage.class;
            case 12: return EventMessage.class;
            case 13: return TemplateMessage.class;
            case 14: return NoticeMessage.class;
            case 15: return CallMessage.class;
            case 16: return RedPacketMessage.class;
            case 17: return GeneralMessage.class;
            case 19: return CustomEmotionMessage.class;
            case 20: return QuoteMessage.class;
            case 21: return DynamicMessage.class;
            case -2: return DataMessage.class;
            default: return UNKnownMessage.class;
        }
    }

    /**
     * The JSON of the message with all its fields.
     */
    public static String toJson(IMMessage message) {
        return GSON.toJson(message);
    }

    /**
     * A message of the class of msgType from its JSON; a type this version doesn't know becomes
     * an UNKnownMessage carrying the JSON and the original type.
     */
    public static IMMessage fromJson(String json, int msgType) {
        Class<? extends IMMessage> cls = classOfType(msgType);
        IMMessage message = GSON.fromJson(json, cls);
        if (message instanceof UNKnownMessage && msgType != 100) {
            ((UNKnownMessage) message).setData(json);
            ((UNKnownMessage) message).setOriginalType(msgType);
        }
        message.setMsgType(msgType);
        return message;
    }

    public static IMMessage dbMessageToIMMessage(DBMessage dbMessage) {
        if (dbMessage == null) {
            return null;
        }
        IMMessage message = fromJson(dbMessage.getContent(), dbMessage.getMsgType());
        dbMessage.copyTo((Message) message);
        return message;
    }

    /**
     * The stored form, in the table of the message's category.
     */
    public static DBMessage imMessageToDBMessage(IMMessage message) {
        DBMessage dbMessage = newDBMessage(message.getCategory());
        message.copyTo((Message) dbMessage);
        dbMessage.setContent(toJson(message));
        return dbMessage;
    }

    public static DBMessage newDBMessage(int category) {
        switch (category) {
            case 2: return new GroupDBMessage();
            case 3: return new PubDBMessage();
            case 4:
            case 5: return new KFDBMessage();
            default: return new PersonalDBMessage();
        }
    }

    public static int[] getMsgForwardSupportTypes() {
        return FORWARD_TYPES.clone();
    }

    /**
     * Whether the message may be forwarded: a type that can be, sent or received successfully.
     */
    public static boolean supportForward(IMMessage message) {
        if (message == null) {
            return false;
        }
        int status = message.getMsgStatus();
        if (status != Message.STATUS_SEND_SUCCESS && status != Message.STATUS_RECEIVED && status != Message.STATUS_READ
                && status != Message.STATUS_RECEIPT) {
            return false;
        }
        for (int type : FORWARD_TYPES) {
            if (type == message.getMsgType()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new, unsent message with the content of message (a new uuid, no id, times or status).
     */
    public static IMMessage getCopyMsg(IMMessage message) {
        IMMessage copy = fromJson(toJson(message), message.getMsgType());
        copy.setMsgUuid(UUID.randomUUID().toString());
        copy.setMsgId(0);
        copy.setMsgSeqid(0);
        copy.setCts(0);
        copy.setSts(0);
        copy.setMsgStatus(0);
        copy.setMsgOppositeStatus(0);
        copy.setDirection(1);
        return copy;
    }

    /**
     * Sorts in place by session seq id, ascending unless desc.
     */
    public static void sortBySeqId(List<IMMessage> messages, final boolean desc) {
        Collections.sort(messages, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                int order = Long.compare(a.getMsgSeqid(), b.getMsgSeqid());
                return desc ? -order : order;
            }
        });
    }

    public static <T> List<T> toList(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
