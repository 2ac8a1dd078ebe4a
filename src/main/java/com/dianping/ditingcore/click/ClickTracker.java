package com.dianping.ditingcore.click;

import android.support.annotation.NonNull;
import android.view.View;

import com.dianping.ditingcore.model.TrackableModel;
import com.dianping.ditingcore.util.ViewTags;

/**
 * Reports the clicks of tracked views: the model goes on the view as its click model, and a
 * ClickDelegate hands each click of the view to the model's handler.
 */
public class ClickTracker {

    private static ClickTracker instance;
    private final ClickDelegate delegate = new ClickDelegate();

    public static ClickTracker getInstance() {
        if (instance == null) {
            synchronized (ClickTracker.class) {
                if (instance == null) {
                    instance = new ClickTracker();
                }
            }
        }
        return instance;
    }

    public void trackClick(@NonNull View view, TrackableModel model) {
        ViewTags.setClickModel(view, model);
        view.setAccessibilityDelegate(delegate);
    }
}
