package com.sankuai.xm.imui.theme;

/**
 * The look a host gives the screens of a channel.
 */
public class Theme {
}
