/*
 * Plain mutable holder for one context action's style, display texts, scheme and label, with no
 * behaviour of its own.
 */
package com.dianping.gcdynamicmodule.objects;

import com.dianping.picassomodule.utils.PMConstant;

public class ActionParams {
    public PMConstant.ContextActionStyle style;
    public String title;
    public String subtitle;
    public String scheme;
    public String label;
}
