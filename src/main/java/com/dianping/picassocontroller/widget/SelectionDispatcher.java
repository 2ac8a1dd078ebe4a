package com.dianping.picassocontroller.widget;

/**
 * Selection of the tab a list sits in.
 */
public class SelectionDispatcher {
    public interface Listener {
        void onSelected(int tab, int index);

        void onUnselected();
    }
}
