/*
 * Marker interface adding nothing to NavBar; BaseNavBar implements it.
 */
package com.dianping.picassocontroller.widget;

public interface PicassoNavBar extends NavBar {
}
