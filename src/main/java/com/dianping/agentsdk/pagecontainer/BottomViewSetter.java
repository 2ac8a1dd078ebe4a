package com.dianping.agentsdk.pagecontainer;

import android.view.View;

/**
 * A page container that pins a view at its bottom; null removes it.
 */
public interface BottomViewSetter {
    boolean setBottomView(View view);
}
