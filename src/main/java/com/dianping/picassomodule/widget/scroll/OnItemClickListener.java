package com.dianping.picassomodule.widget.scroll;

import android.view.View;

/**
 * A click on the item at this position of a {@link ScrollView} or {@link PagerView}.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
