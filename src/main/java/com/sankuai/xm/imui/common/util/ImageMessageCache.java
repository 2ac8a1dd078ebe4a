/*
 * Keeps one lazily created, process-wide map from a conversation id to the image messages filtered
 * out of that conversation's last message list. Each cacheImages call replaces the stored list for
 * its id, and removeImages drops it.
 */
package com.sankuai.xm.imui.common.util;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple cache of image messages
 */
public class ImageMessageCache {

    /**
     * Volatile so a thread that skips the lock never sees a partly constructed instance.
     */
    private static volatile ImageMessageCache instance;

    public static ImageMessageCache getInstance() {
        if (instance == null) {
            synchronized (ImageMessageCache.class) {
                // Checked again under the lock so that two threads passing the first check
                // together still create only one instance.
                if (instance == null) {
                    instance = new ImageMessageCache();
                }
            }
        }

        return instance;
    }

    private Map<String, List<ImageMessage>> imageMessages;

    private ImageMessageCache() {
        imageMessages = new HashMap<>();
    }

    public void cacheImages(String cid, List<IMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        List<ImageMessage> imgMsgs = new ArrayList<>();
        for (IMMessage msg : messages) {
            // A message is kept only when its type code is 4 and it is also an ImageMessage, so
            // the cast below cannot fail.
            if (msg.getMsgType() == 4 && msg instanceof ImageMessage) {
                imgMsgs.add((ImageMessage) msg);
            }
        }

        // An existing entry for cid is overwritten, even with an empty list. A null or empty input
        // returns early and leaves the old entry in place.
        imageMessages.put(cid, imgMsgs);
    }

    public void removeImages(String cid) {
        imageMessages.remove(cid);
    }
}
