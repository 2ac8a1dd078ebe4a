package com.dianping.ppbind;

import android.view.View;

/**
 * An activity that hands bindings another view for the one a binding found.
 */
public interface ViewResolver {
    View resolveView(View view);
}
