package com.meituan.android.mtnb.basicBusiness.webview;

/**
 * setHtmlTitle: the same payload as setTitle; its handler shows the title as HTML text.
 */
public class SetHtmlTitleCommad extends SetTitleCommand {
}
