/*
 * Process-wide singleton linking mentions of the user to the UI: listeners are kept per channel in
 * a concurrent map of copy-on-write lists. onAtMeMessages hands a batch to the listeners of that
 * exact channel key, on the caller's thread. The record methods go through the at-me proxy of
 * PersonalDBProxy and silently do nothing while that proxy returns null.
 */
package com.sankuai.xm.imui.controller.group;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.controller.db.PersonalDBProxy;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;
import com.sankuai.xm.imui.controller.group.db.AtMeInfoDBProxy;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The group messages that mention the user: kept in the personal database until read or
 * recalled, and handed to the listeners of their channel (-1: all channels).
 */
public class GroupController {
    private static final GroupController INSTANCE = new GroupController();
    private final Map<Short, List<AtMeListener>> listeners = new ConcurrentHashMap<>();

    public interface AtMeListener {
        void onAtMeMessages(List<IMMessage> messages);
    }

    public static GroupController getInstance() {
        return INSTANCE;
    }

    public void addAtMeListener(short channel, AtMeListener listener) {
        // A channel gets its list with its first listener; the list stays in the map even after
        // its last listener is removed.
        List<AtMeListener> list = listeners.get(channel);
        if (list == null) {
            // Copy-on-write, so a listener may be removed while a batch is being handed out
            // without breaking the loop.
            list = new CopyOnWriteArrayList<>();
            listeners.put(channel, list);
        }
        list.add(listener);
    }

    public void removeAtMeListener(short channel, AtMeListener listener) {
        List<AtMeListener> list = listeners.get(channel);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void addAtMeInfo(AtMeInfo info) {
        AtMeInfoDBProxy db = PersonalDBProxy.getInstance().getAtMeInfoDb();
        if (db != null) {
            db.saveAtMeInfo(info);
        }
    }

    public void onAtMeMessages(short channel, List<IMMessage> messages) {
        List<AtMeListener> list = listeners.get(channel);
        if (list != null) {
            for (AtMeListener listener : list) {
                listener.onAtMeMessages(messages);
            }
        }
    }

    /**
     * The group session was read: its records go.
     */
    public void clearAtMe(SessionId sessionId) {
        AtMeInfoDBProxy db = PersonalDBProxy.getInstance().getAtMeInfoDb();
        if (db != null) {
            // Records are deleted by the session's chat id, which is taken as the group id.
            db.deleteByGid(sessionId.getChatId());
        }
    }

    public void removeAtMeByUuid(String uuid) {
        AtMeInfoDBProxy db = PersonalDBProxy.getInstance().getAtMeInfoDb();
        if (db != null) {
            db.deleteByUuid(uuid);
        }
    }
}
