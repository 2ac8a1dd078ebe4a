package com.sankuai.xm.imui.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A host's banner above the messages.
 */
public interface IBannerAdapter {
    View onCreateView(LayoutInflater inflater, ViewGroup parent);

    void onDestroy();
}
