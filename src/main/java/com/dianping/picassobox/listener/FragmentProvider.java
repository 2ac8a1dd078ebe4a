/*
 * Lets a child view find the PicassoBoxFragment it is attached to.
 */
package com.dianping.picassobox.listener;

import com.dianping.picassobox.PicassoBoxFragment;

/**
 * 告诉子视图自己依附在哪个 fragment 上
 */
public interface FragmentProvider {
    PicassoBoxFragment getFragment();
}
