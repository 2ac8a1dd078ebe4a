package com.meituan.android.yoda.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The verification sessions of this process, by business id (the request code): what the
 * verification service told about each one.
 */
public final class SessionStore {
    private static final Map<String, Session> SESSIONS = new HashMap<>();

    private SessionStore() {
    }

    public static synchronized Session get(String businessId) {
        return SESSIONS.get(businessId);
    }

    public static synchronized void put(String businessId, Session session) {
        SESSIONS.put(businessId, session);
    }

    public static class Session {
        public Response response;
    }

    public static class Response {
        public Map<String, Object> data;
    }
}
