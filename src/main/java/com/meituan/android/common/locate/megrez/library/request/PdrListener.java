package com.meituan.android.common.locate.megrez.library.request;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;

/**
 * Listener of a MegrezClient request (pedestrian dead reckoning).
 */
public interface PdrListener {
    void onPdrStart();

    void onPdrStop();

    void onDataReceive(InertialLocation location);

    void onSoVersion(int soVersion);
}
