/*
 * Static helpers for the chat UI: each create method makes a new message bean and fills only the
 * fields it is given, and save holds one message in a volatile field. getAtMeType scans a text for
 * mention markup and compares it against the current uid from IMClient. The type getters hand out
 * copies of constant arrays that intersectMsgTypes can combine. None of the methods keeps state
 * besides the saved message.
 */
package com.sankuai.xm.imui.common.util;

import android.text.TextUtils;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.CalendarMessage;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.GPSMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the messages the UI sends, keeps the message copied for forwarding, and knows the
 * message types: all IM types, the base types every session shows (text, emotion, event,
 * general), and whether a group message mentions the user.
 */
public class ClipboardUtils {
    /**
     * Message type codes 1 to 21; the getters return clones so callers cannot change these arrays.
     */
    private static final int[] ALL_MSG_TYPES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21};
    private static final int[] BASE_MSG_TYPES = {1, 11, 12, 17};
    /**
     * Matches @[ids|name] followed by whitespace, where ids is -1, a comma list of digits, or such
     * a list in parentheses (captured again as group 2); the name may hold neither ] nor
     * whitespace.
     */
    private static final Pattern MENTION = Pattern.compile("@\\[(-1|\\d+(?:,\\d+)*|\\((\\d+(?:,\\d+)*)\\))\\|[^\\]\\s]+]\\s");
    /**
     * Volatile so a message saved on one thread is seen by others.
     */
    private static volatile IMMessage saved;

    public static TextMessage createTextMessage(String text) {
        TextMessage message = new TextMessage();
        message.setText(text);
        return message;
    }

    public static AudioMessage createAudioMessage(String path, short codec, short duration) {
        AudioMessage message = new AudioMessage();
        message.setPath(path);
        message.setCodec(codec);
        message.setDuration(duration);
        return message;
    }

    public static VideoMessage createVideoMessage(String path, String screenshotPath, long timestamp, int duration, short width, short height, int size) {
        VideoMessage message = new VideoMessage();
        message.setPath(path);
        message.setScreenshotPath(screenshotPath);
        message.setCts(timestamp);
        message.setDuration(duration);
        message.setWidth(width);
        message.setHeight(height);
        message.setSize(size);
        return message;
    }

    public static ImageMessage createImageMessage(String path, boolean uploadSourceImage) {
        ImageMessage message = new ImageMessage();
        message.setPath(path);
        message.setUploadSourceImage(uploadSourceImage);
        return message;
    }

    public static CalendarMessage createCalendarMessage(long dtstart, long dtend, String summary, String location, String trigger) {
        CalendarMessage message = new CalendarMessage();
        message.setDtstart(dtstart);
        message.setDtend(dtend);
        message.setSummary(summary);
        message.setLocation(location);
        message.setTrigger(trigger);
        return message;
    }

    public static LinkMessage createLinkMessage(String link, String title, String image, String content) {
        LinkMessage message = new LinkMessage();
        message.setLink(link);
        message.setTitle(title);
        message.setImage(image);
        message.setContent(content);
        return message;
    }

    public static FileMessage createFileMessage(String path, String name, String format) {
        FileMessage message = new FileMessage();
        message.setPath(path);
        message.setName(name);
        message.setFormat(format);
        return message;
    }

    public static GPSMessage createGPSMessage(double latitude, double longitude, String name, String imgUrl) {
        GPSMessage message = new GPSMessage();
        message.setLatitude(latitude);
        message.setLongitude(longitude);
        message.setName(name);
        message.setImgUrl(imgUrl);
        return message;
    }

    public static VCardMessage createVCardMessage(long uid, String name, String account, short type, short subtype) {
        VCardMessage message = new VCardMessage();
        message.setUid(uid);
        message.setName(name);
        message.setAccount(account);
        message.setType(type);
        message.setSubtype(subtype);
        return message;
    }

    public static EmotionMessage createEmotionMessage(String category, String type, String name) {
        EmotionMessage message = new EmotionMessage();
        message.setGroup(category);
        message.setType(type);
        message.setName(name);
        return message;
    }

    public static EventMessage createEventMessage(String text) {
        EventMessage message = new EventMessage();
        message.setText(text);
        return message;
    }

    public static GeneralMessage createGeneralMessage(byte[] data, int type) {
        GeneralMessage message = new GeneralMessage();
        message.setData(data);
        message.setType(type);
        return message;
    }

    /**
     * Keeps the message to forward.
     */
    public static void save(IMMessage message) {
        saved = message;
    }

    /**
     * How a received group text mentions the user: 1 by uid (alone or in a list), 2 as @all
     * (uid -1), 0 not at all.
     */
    public static int getAtMeType(IMMessage message) {
        // Anything but a non-empty text of category 2 counts as no mention.
        if (!(message instanceof TextMessage) || message.getCategory() != 2 || TextUtils.isEmpty(((TextMessage) message).getText())) {
            return 0;
        }
        // Uids are compared as decimal strings, since the matched ids are text.
        String me = String.valueOf(IMClient.getInstance().getUid());
        int type = 0;
        Matcher matcher = MENTION.matcher(((TextMessage) message).getText());
        while (matcher.find()) {
            // For the parenthesized form group 1 still holds the parentheses, so group 2 is taken
            // instead: @[(7,8)|x] gives 7,8.
            String uids = matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
            // An @all only sets 2 and never overrides, and a direct mention returns 1 at once, so
            // 1 wins over 2 whatever their order: with uid 456, "@[-1|all] @[123,456|Bob] " gives
            // 1.
            if ("-1".equals(uids)) {
                type = type == 0 ? 2 : type;
            } else if (Arrays.asList(uids.split(",")).contains(me)) {
                return 1;
            }
        }
        return type;
    }

    public static int[] getAllMsgTypes() {
        return ALL_MSG_TYPES.clone();
    }

    /**
     * Returns the same codes as getAllMsgTypes, as a fresh copy.
     */
    public static int[] getDefaultMsgTypes() {
        return ALL_MSG_TYPES.clone();
    }

    public static int[] getBaseMsgTypes() {
        return BASE_MSG_TYPES.clone();
    }

    /**
     * The types in both arrays, sorted.
     */
    public static int[] intersectMsgTypes(int[] a, int[] b) {
        // The result cannot hold more distinct types than the shorter array, so its size bounds
        // the count; neither array may be null.
        int[] result = new int[Math.min(a.length, b.length)];
        int count = 0;
        int[] sorted = a.clone();
        Arrays.sort(sorted);
        for (int type : b) {
            // Binary search works because the copy of a is sorted and the filled prefix of result
            // is re-sorted after each insert; the second check drops types repeated in b.
            if (Arrays.binarySearch(sorted, type) >= 0 && Arrays.binarySearch(result, 0, count, type) < 0) {
                result[count++] = type;
                // Example: a {17,1,3}, b {3,1,3,9}: 3 is added, then 1 and the prefix becomes
                // {1,3}, the second 3 is found and skipped, 9 is not in a, so {1,3} is returned.
                Arrays.sort(result, 0, count);
            }
        }
        return Arrays.copyOf(result, count);
    }
}
