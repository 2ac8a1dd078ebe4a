/*
 * Holds two static helpers for message lists: one sorts a list of messages in place by session seq
 * id, either direction, and the other wraps a single item in a new, growable ArrayList.
 */
package com.sankuai.xm.im.utils;

import com.sankuai.xm.im.message.bean.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageUtils2 {
    /**
     * Sorts in place by session seq id, ascending unless desc.
     */
    public static void sortBySeqId(List<IMMessage> messages, final boolean desc) {
        Collections.sort(messages, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage a, IMMessage b) {
                // Long.compare only ever gives -1, 0 or 1, so negating it for desc cannot
                // overflow. For example, seq ids 5 and 9 give -1 ascending and 1 descending, and
                // equal ids stay 0 either way.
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
