package com.meituan.android.interfaces;

import java.util.List;

/**
 * The page container: title, icons, opening and closing pages.
 */
public interface JsViewListener {
    void onSetTitle(String title, String data);

    void onSetHtmlTitle(String title, String data);

    void onSetIcon(List<TitleBarIcon> icons);

    void onOpen(String url, String animation);

    void onClose(String animation);
}
