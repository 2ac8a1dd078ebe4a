package com.sankuai.meituan.page;

import android.view.View;

/**
 * Makes the pull-to-refresh view the controller uses instead of its own.
 */
public interface HeaderProvider {
    View createView();
}
