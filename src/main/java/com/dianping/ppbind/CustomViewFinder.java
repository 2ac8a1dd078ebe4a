package com.dianping.ppbind;

import android.view.View;

/**
 * A host that finds the views bindings name as "binder_customer.<id>".
 */
public interface CustomViewFinder {
    View findCustomView(String viewId, Object... args);
}
