package com.dianping.widget.view;

/**
 * One user event of a view: its title, its position in a list and free business text.
 */
public class EventInfo {
    public String title;
    public int index;
    public String customInfo;
}
