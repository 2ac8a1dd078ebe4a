package com.dianping.picassocontroller.vc;

/**
 * The page a box controller runs: its picasso id, the script, and the bundle key (hash) the
 * script came with.
 */
public class PageConfig {
    public final String hostId;
    public final String script;
    public final String pageKey;

    public PageConfig(String hostId, String script, String pageKey) {
        this.hostId = hostId;
        this.script = script;
        this.pageKey = pageKey;
    }
}
