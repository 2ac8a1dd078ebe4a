/*
 * Makes a URL span that, when clicked, also passes its URL and tag to the clicked view if that
 * view implements LinkClickListener. It draws with a fixed opaque color and an underline unless
 * either is turned off for the span.
 */
package com.dianping.richtext;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

/**
 * URLSpan that also reports clicks, together with its tag, to a host view implementing LinkClickListener.
 */
public class LinkActionSpan extends URLSpan {

    /*
      link tag
     */
    String tag;

    private boolean colorDisabled;

    private boolean underlineDisabled;

    public LinkActionSpan(String url, String tag) {
        super(url);
        this.tag = tag;
        this.colorDisabled = false;
        this.underlineDisabled = false;
    }

    public LinkActionSpan(String url, String tag, boolean colorDisable, boolean underlineDisable) {
        super(url);
        this.tag = tag;
        this.colorDisabled = colorDisable;
        this.underlineDisabled = underlineDisable;
    }

    @Override
    public void onClick(View widget) {
        // URLSpan's own handling is skipped when the URL is null or empty, but the host view is
        // still notified below.
        if (!TextUtils.isEmpty(getURL())) {
            super.onClick(widget);
        }
        if (widget instanceof LinkClickListener) {
            ((LinkClickListener) widget).onClick(getURL(), tag);
        }
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass is not called, so the paint's own link color is never applied. A disabled
        // flag simply leaves the paint as it was.
        if (!colorDisabled) {
            ds.setColor(Color.argb(0xff, 0x33, 0x88, 0xbb));
        }
        if (!underlineDisabled) {
            ds.setUnderlineText(true);
        }
    }


}
