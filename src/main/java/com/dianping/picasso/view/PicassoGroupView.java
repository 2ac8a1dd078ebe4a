package com.dianping.picasso.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The view of a group node: children sit at their own x/y.
 */
public class PicassoGroupView extends FrameLayout {
    public PicassoGroupView(Context context) {
        super(context);
    }
}
