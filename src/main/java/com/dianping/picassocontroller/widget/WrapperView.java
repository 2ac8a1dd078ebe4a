package com.dianping.picassocontroller.widget;

import android.view.View;

/**
 * A node's view that wraps the view doing the work (a list inside its refresh layout).
 */
public interface WrapperView {
    View getInnerView();
}
