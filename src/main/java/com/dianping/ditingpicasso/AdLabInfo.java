/*
 * Holds the ad data used for feedback: a feedback string, lists of click and view tracking URLs,
 * and extra string pairs.
 */
package com.dianping.ditingpicasso;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.HashMap;

@Keep
public class AdLabInfo {
    public String feedback;
    public ArrayList adclickurl;
    public ArrayList adviewurl;
    public HashMap<String, String> extra;
}
