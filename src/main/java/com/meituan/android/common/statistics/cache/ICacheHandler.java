package com.meituan.android.common.statistics.cache;

import org.json.JSONObject;

import java.util.List;

/** The local store of events waiting to be reported. */
public interface ICacheHandler {

    long insert(String category, JSONObject evs, JSONObject environment);

    /** The oldest events, at most limit of them. */
    List<Event> query(int limit);

    void delete(List<Event> events);

    /** How many events were stored before the time (ms). */
    int getCount(long beforeTime);

    class Event {
        private final long id;
        private final String category;
        private final JSONObject evs;
        private final JSONObject environment;

        public Event(long id, String category, JSONObject evs, JSONObject environment) {
            this.id = id;
            this.category = category;
            this.evs = evs;
            this.environment = environment;
        }

        public long getId() {
            return id;
        }

        public String getCategory() {
            return category;
        }

        public JSONObject getEvs() {
            return evs;
        }

        public JSONObject getEnvironment() {
            return environment;
        }
    }
}
