/*
 * Groups a titled list of styled text lines with a link for more.
 */
package com.meituan.android.myfriends.feed.model;

import android.text.Spanned;

import java.util.ArrayList;

public class FeedRecommendGroup {
    public String title;
    public ArrayList<Spanned> lines;
    public String moreUrl;
}
