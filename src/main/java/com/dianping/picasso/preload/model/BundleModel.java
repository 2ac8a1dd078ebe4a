package com.dianping.picasso.preload.model;

import android.support.annotation.Keep;

/**
 * A stored bundle as the update check sends it: project and version.
 */
@Keep
public class BundleModel {
    public String project;
    public String version;

    public BundleModel(String project, String version) {
        this.project = project;
        this.version = version;
    }
}
