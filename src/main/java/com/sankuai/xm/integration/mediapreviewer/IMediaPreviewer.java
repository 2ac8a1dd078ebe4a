package com.sankuai.xm.integration.mediapreviewer;

/**
 * Host media previewer ("Proxy_Media_Previewer"); the SDK code calls none of its members yet.
 */
public interface IMediaPreviewer {
}
