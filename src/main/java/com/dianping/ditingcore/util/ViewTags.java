/*
 * Attaches TrackableModel objects to a View and reads them back, using one tag id for click
 * tracking and another for view tracking, so each kind of event finds its own model on the same
 * view.
 */
package com.dianping.ditingcore.util;

import android.view.View;

import com.dianping.ditingcore.R;
import com.dianping.ditingcore.model.TrackableModel;

public final class ViewTags {
    ViewTags() {
    }

    public static void setClickModel(View v, TrackableModel model) {
        // A null model is ignored, so any model already tagged on the view stays in place.
        if (model != null) {
            v.setTag(R.id.dtanalytic_tag_click, model);
        }
    }

    public static void setViewModel(View v, TrackableModel model) {
        if (model != null) {
            v.setTag(R.id.dtanalytic_tag_view, model);
        }
    }

    public static TrackableModel getClickModel(View v) {
        Object o = v.getTag(R.id.dtanalytic_tag_click);
        // A missing tag or a tag holding any other type yields null.
        return o instanceof TrackableModel ? (TrackableModel) o : null;
    }

    public static TrackableModel getViewModel(View v) {
        Object o = v.getTag(R.id.dtanalytic_tag_view);
        return o instanceof TrackableModel ? (TrackableModel) o : null;
    }
}
