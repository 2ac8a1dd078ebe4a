/*
 * Starts a share screen by firing an ACTION_VIEW intent. The intent carries the title,
 * description, image and URL in a Bundle, plus flags for the share type, direct mode and
 * animation. When a listener is given, it is parked in a synchronized map under a string key, and
 * that key travels in the intent so the receiving side can fetch the listener later with
 * getAndRemoveListenerObject.
 */
package com.dianping.picassomodule.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareManager {

    /**
     * Keys for the strings placed in the share Bundle.
     */
    public static final String SHARE_DATA_TITLE = "share_data_title";
    public static final String SHARE_DATA_DESC = "share_data_desc";
    public static final String SHARE_DATA_IMAGE = "share_data_img";
    public static final String SHARE_DATA_URL = "share_data_url";

    /**
     * Keys for the intent extras; INTENT_SHARE_DATA holds the Bundle built from the keys above.
     */
    public static final String INTENT_SHARE_DATA = "share_data";
    public static final String INTENT_SHARE_IS_DIRECT = "isdirect";
    public static final String INTENT_SHARE_TYPE = "share_type";
    public static final String INTENT_SHARE_ANIMATED = "animated";
    public static final String INTENT_SHARE_LISTENER_CODE = "listenercode";

    /**
     * 定义value常量
     */
    public final static int SCRIPT_WEIXIN = 0x0001;
    /**
     * Each constant is a distinct single bit. For example, SCRIPT_WEIXIN | SCRIPT_SINA = 0x0005,
     * and both bits can still be picked out of that value. share passes shareType through
     * unchanged.
     */
    public final static int SCRIPT_WEIXIN_FRIENDS = 0x0002;
    public final static int SCRIPT_SINA = 0x0004;
    public final static int SCRIPT_QQ = 0x0008;
    public final static int SCRIPT_QZONE = 0x0010;
    public final static int SCRIPT_SMS = 0x0020;
    public final static int SCRIPT_MAIL = 0x0040;
    public final static int SCRIPT_COPY = 0x0080;
    private static ShareManager instance;

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }

        return instance;
    }

    /**
     * Fills the Bundle and the extras, registers the listener if one is given, and only then
     * starts the activity.
     */
    public void share(Context context, int shareType, String title, String desc, String url
            , String image, boolean isDirect, boolean animated, ShareListener listener) {
        String srcUrl = "sampleapp://pmshare";
        // The target URI scheme depends on PMUtils.isDP(); when it returns false, the second URI
        // is used.
        if (!PMUtils.isDP()) {
            srcUrl = "otherapp://www.shop.example/gc/pmshare";
        }
        Bundle bundle = new Bundle();
        bundle.putString(SHARE_DATA_TITLE, title);
        bundle.putString(SHARE_DATA_DESC, desc);
        bundle.putString(SHARE_DATA_IMAGE, image);
        bundle.putString(SHARE_DATA_URL, url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(srcUrl));
        intent.putExtra(INTENT_SHARE_DATA, bundle);
        intent.putExtra(INTENT_SHARE_IS_DIRECT, isDirect);
        intent.putExtra(INTENT_SHARE_TYPE, shareType);
        intent.putExtra(INTENT_SHARE_ANIMATED, animated);

        if (listener != null) {
            // The key is the listener's hashCode in decimal. A second listener with an equal
            // hashCode replaces the first one in the map.
            String key = listener.hashCode() + "";
            // The listener is stored in the instance returned by getInstance, so the receiver must
            // look it up through that same instance.
            ShareManager.getInstance().addListenerObject(key, listener);
            intent.putExtra(INTENT_SHARE_LISTENER_CODE, key);
        }

        // Registration happens before this call, so the key in the intent already resolves when
        // the started screen reads it.
        context.startActivity(intent);
    }

    private Map<String, Object> listenerObjects;

    /**
     * Ignores an empty key or a null value. The map is created on first use.
     */
    public synchronized void addListenerObject(String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }

        if (listenerObjects == null) {
            listenerObjects = new HashMap<>();
        }

        listenerObjects.put(key, value);
    }

    /**
     * Removing the entry means each listener is handed out once; a second call with the same key
     * returns null.
     */
    public synchronized Object getAndRemoveListenerObject(String key) {
        if (TextUtils.isEmpty(key) || listenerObjects == null) {
            return null;
        }

        return listenerObjects.remove(key);
    }
}
