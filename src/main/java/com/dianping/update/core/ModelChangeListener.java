/*
 * Callback given the previous and current UpdateInfo after each setUpdateInfo call.
 */
package com.dianping.update.core;

import com.dianping.update.model.UpdateInfo;

public abstract class ModelChangeListener {
    public abstract void onModelChanged(UpdateInfo old, UpdateInfo updateInfo);
}
