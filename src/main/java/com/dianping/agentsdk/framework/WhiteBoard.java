package com.dianping.agentsdk.framework;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The data board that a page's agents share: values under keys (each key also an observable that
 * gives its latest value and every later one), and messages under keys that registered handlers
 * answer.
 */
public class WhiteBoard {
    private final Bundle data = new Bundle();
    private final HashMap<String, BehaviorSubject<Object>> subjects = new HashMap<>();
    private final LinkedHashMap<String, Handler> handlers = new LinkedHashMap<>();

    public Object getData(String key) {
        return data.get(key);
    }

    public boolean getBoolean(String key) {
        return data.getBoolean(key);
    }

    /** The key's value now (if it has one) and each value put after. */
    public Observable getWhiteBoardObservable(String key) {
        return subject(key).filter(v -> v != null);
    }

    private BehaviorSubject<Object> subject(String key) {
        BehaviorSubject<Object> subject = subjects.get(key);
        if (subject == null) {
            subject = data.containsKey(key) ? BehaviorSubject.create(data.get(key)) : BehaviorSubject.create();
            subjects.put(key, subject);
        }
        return subject;
    }

    private void changed(String key) {
        BehaviorSubject<Object> subject = subjects.get(key);
        if (subject != null) {
            subject.onNext(data.get(key));
        }
    }

    public void putBoolean(String key, boolean value) {
        data.putBoolean(key, value);
        changed(key);
    }

    public void putBooleanArray(String key, boolean[] value) {
        data.putBooleanArray(key, value);
        changed(key);
    }

    public void putInt(String key, int value) {
        data.putInt(key, value);
        changed(key);
    }

    public void putIntArray(String key, int[] value) {
        data.putIntArray(key, value);
        changed(key);
    }

    public void putFloat(String key, float value) {
        data.putFloat(key, value);
        changed(key);
    }

    public void putDouble(String key, double value) {
        data.putDouble(key, value);
        changed(key);
    }

    public void putDoubleArray(String key, double[] value) {
        data.putDoubleArray(key, value);
        changed(key);
    }

    public void putString(String key, String value) {
        data.putString(key, value);
        changed(key);
    }

    public void putStringArray(String key, String[] value) {
        data.putStringArray(key, value);
        changed(key);
    }

    public void putSerializable(String key, Serializable value) {
        data.putSerializable(key, value);
        changed(key);
    }

    /**
     * Registers a handler for the messages under {@code key}; the returned id removes it.
     */
    public String registerMessageHandler(String key, WhiteBoardListener.Callback callback) {
        String id = UUID.randomUUID().toString();
        handlers.put(id, new Handler(key, callback));
        return id;
    }

    public void removeMessageHandler(String handleId) {
        handlers.remove(handleId);
    }

    /**
     * Sends a message under {@code key}: each handler of the key answers, in registration order;
     * the non-null answers are returned.
     */
    public List<Object> queryMessage(String key, Object message) {
        List<Object> answers = new ArrayList<>();
        for (Handler handler : new ArrayList<>(handlers.values())) {
            if (handler.key.equals(key)) {
                Object answer = handler.callback.handleMessage(message);
                if (answer != null) {
                    answers.add(answer);
                }
            }
        }
        return answers;
    }

    /** WhiteBoardListener.Callback under the name that whiteboard users give it. */
    public interface MessageHandler extends WhiteBoardListener.Callback {
    }

    private static class Handler {
        final String key;
        final WhiteBoardListener.Callback callback;

        Handler(String key, WhiteBoardListener.Callback callback) {
            this.key = key;
            this.callback = callback;
        }
    }
}
