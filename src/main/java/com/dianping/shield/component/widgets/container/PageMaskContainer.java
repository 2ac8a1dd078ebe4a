package com.dianping.shield.component.widgets.container;

import android.view.ViewGroup;

/**
 * A page container with a layer over its list where views can float.
 */
public interface PageMaskContainer {
    ViewGroup getPageMaskLayout();
}
