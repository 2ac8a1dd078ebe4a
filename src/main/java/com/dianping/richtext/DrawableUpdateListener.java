package com.dianping.richtext;

/**
 * Told when an inline image of the text has finished loading, so the text is drawn again.
 */
public interface DrawableUpdateListener {
    void update();
}
