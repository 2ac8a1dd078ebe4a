package com.dianping.portal.feature;

/**
 * A page that can hand a capture of itself to a share (an animated share shows it).
 */
public interface CaptureProvider {
    void bindCaptureProvider();
}
