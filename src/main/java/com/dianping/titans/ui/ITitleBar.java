package com.dianping.titans.ui;

/**
 * The title bar of a page.
 */
public interface ITitleBar {

    void setWebTitle(String title);
}
