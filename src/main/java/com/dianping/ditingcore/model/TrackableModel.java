package com.dianping.ditingcore.model;

/**
 * A model which can be used to track its views and clicks.
 */
public abstract class TrackableModel {
    /**
     * Identity of the model in tracking; subclasses derive it from their own fields.
     */
    public abstract String getKey();

    /**
     * The handler that receives this model's click and view events.
     */
    public abstract EventHandler getHandler();

    /**
     * Callbacks get the model itself, so one handler instance can serve every model of a type.
     */
    public abstract static class EventHandler {
        public abstract void onClick(TrackableModel model);

        public abstract void onView(TrackableModel model);
    }
}
