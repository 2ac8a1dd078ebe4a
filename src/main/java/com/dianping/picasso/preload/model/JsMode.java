package com.dianping.picasso.preload.model;

import android.support.annotation.Keep;

/**
 * One entry of a bundle's files.json.
 */
@Keep
public class JsMode {
    public String fileName;
    public String md5;
    public String version;
}
