package com.dianping.picassocontroller.vc;

/**
 * A controller that shows a page; the one last appeared is ControllerRegistry.currentController.
 */
public interface VCController extends HostContext {
}
