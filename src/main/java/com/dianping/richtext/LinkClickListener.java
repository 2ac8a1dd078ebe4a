package com.dianping.richtext;

/**
 * A text view told of each tapped link with its URL and tag.
 */
public interface LinkClickListener {
    void onClick(String url, String tag);
}
