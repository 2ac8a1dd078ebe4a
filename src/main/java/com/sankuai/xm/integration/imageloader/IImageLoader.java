package com.sankuai.xm.integration.imageloader;

/**
 * Host image loader ("Proxy_ImageLoader"); the SDK code calls none of its members yet.
 */
public interface IImageLoader {
}
