/*
 * Base for modules that hold a host context and get empty init and destroy hooks.
 */
package com.dianping.picassocontroller.module;

import com.dianping.picassocontroller.vc.HostContext;

public abstract class PicassoModule {

    public HostContext host;

    public void init() {
    }

    public void destroy() {
    }
}
