package com.dianping.picassocontroller.widget;

/**
 * A view a controller shows above its page (kept in front of masks laid over the page).
 */
public interface PicassoWidget {
}
