package com.dianping.shield.component.widgets;

/**
 * A page that has a title bar of its own.
 */
public interface TitleBarProvider {
    ShieldTitleBar getScTitleBar();
}
