/*
 * Turns IM messages into session list items and short display text, and stores per-user,
 * per-session draft text in BaseManager's key-value store. toChatEntity wraps any message, and
 * fromAtMeInfo first builds a TextMessage from an at-me record and then passes it through
 * toChatEntity. getDraftText and setDraftText share the key built by draftKey, so a draft is found
 * only when both use the same uid and session. The remaining helpers are independent type and
 * sender checks.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.NoticeMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.ImuiClient;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;

import org.json.JSONObject;

public class MessageUtils {

    /**
     * Copies the sender name into the remark and the message status into the sub-type, so list
     * code can read them without unwrapping the message.
     */
    public static SessionMessageItem toChatEntity(IMMessage message) {
        SessionMessageItem session = new SessionMessageItem<>();
        session.setMessage(message);
        session.setRemark(message.getFromName());
        session.setSubType(message.getMsgStatus());
        return session;
    }

    /**
     * The built message carries ids, group, sender, timestamp and category 2, but no text.
     */
    public static SessionMessageItem fromAtMeInfo(AtMeInfo atInfo) {
        TextMessage msg = new TextMessage();
        msg.setMsgUuid(atInfo.getUuid());
        msg.setMsgId(atInfo.getMsgId());
        msg.setChatId(atInfo.getGid());
        msg.setFromUid(atInfo.getFromUid());
        msg.setFromName(atInfo.getFromName());
        msg.setSts(atInfo.getTimeStamp());
        msg.setCategory(2);
        return MessageUtils.toChatEntity(msg);
    }

    /**
     * Returns null when either argument is null. Codes 1, 11, 12 and 14 build text from the
     * message itself by casting to the matching subclass, and every other code maps to a fixed
     * string resource.
     */
    public static String getMessageSummary(final IMMessage message, Context context) {
        if (message == null || context == null) {
            return null;
        }
        String str = null;
        switch (message.getMsgType()) {
            case 1:
                str = ((TextMessage) message).getText();
                break;
            case 2:
                str = context.getResources().getString(R.string.xm_sdk_msg_voice);
                break;
            case 3:
                str = context.getResources().getString(R.string.xm_sdk_msg_video);
                break;
            case 4:
                str = context.getResources().getString(R.string.xm_sdk_msg_img);
                break;
            case 5:
                str = context.getResources().getString(R.string.xm_sdk_msg_calendar);
                break;
            // Codes 6 and 7 share the same link label.
            case 6:
            case 7:
                str = context.getResources().getString(R.string.xm_sdk_msg_link);
                break;
            case 8:
                str = context.getResources().getString(R.string.xm_sdk_msg_file);
                break;
            case 9:
                str = context.getResources().getString(R.string.xm_sdk_msg_location);
                break;
            case 10:
                str = context.getResources().getString(R.string.xm_sdk_msg_vcard);
                break;
            case 11:
                // The emotion name is wrapped in brackets, so a name "smile" gives "[smile]".
                str = "[" + ((EmotionMessage) message).getName() + "]";
                break;
            case 12:
                str = ((EventMessage) message).getText();
                break;
            case 14:
                // The notice label resource is placed before the notice's own text, with no
                // separator added.
                str = context.getString(R.string.xm_sdk_msg_notice) + ((NoticeMessage) message).getNoticeText();
                break;
            case 13:
                str = context.getResources().getString(R.string.xm_sdk_msg_template);
                break;
            case 17:
                str = context.getResources().getString(R.string.xm_sdk_msg_general);
                break;
            // Covers every code not listed above, such as 15, 16, 0 or anything above 17.
            default:
                str = context.getResources().getString(R.string.xm_sdk_msg_no_support_old);
        }
        return str;
    }

    /**
     * The text the user left unsent in the session of message (kept by setDraftText), or null.
     */
    public static String getDraftText(IMMessage message, long uid) {
        // The session is derived from the message with SessionId.obtain, and a missing entry reads
        // back as null.
        return message == null ? null : BaseManager.getInstance().getString(draftKey(SessionId.obtain(message), uid), null);
    }

    public static void setDraftText(SessionId sessionId, long uid, String text) {
        // An empty string is normalised to null before it is written under the draft key.
        BaseManager.getInstance().edit().putString(draftKey(sessionId, uid), TextUtils.isEmpty(text) ? null : text).apply();
    }

    private static String draftKey(SessionId sessionId, long uid) {
        // For example, uid 42 and session key "k" give "xm_sdk_draft_42_k".
        return "xm_sdk_draft_" + uid + "_" + sessionId.getKey();
    }

    public static boolean isSelfMessage(final SessionMessageItem msg) {
        // False when the item or its message is null; otherwise compares the sender uid with the
        // client's current uid.
        return msg != null && msg.getMessage() != null && msg.getMessage().getFromUid() == ImuiClient.getInstance().getUid();
    }


    /**
     * True only for type codes 2 and 13, and false for a null message.
     */
    public static boolean isVoiceOrTemplate(final IMMessage message) {
        if (message != null) {
            int type = message.getMsgType();
            return type == 2 || type == 13;
        }
        return false;
    }

    public static boolean isLongText(FileMessage fileMessage) {
        try {
            // Any failure, such as a null message, a null extension or malformed JSON, is caught
            // below and yields false.
            JSONObject extension = new JSONObject(fileMessage.getExtension());
            // Either a "style" of exactly "text" or the mere presence of a "longText" key is
            // enough.
            return TextUtils.equals(extension.optString("style"), "text") || extension.has("longText");
        } catch (Exception e) {
            return false;
        }
    }
}
