package com.sankuai.xm.integration.imageloader;

import android.widget.ImageView;

/**
 * Host image loader ("Proxy_ImageLoader"): when the host names one in the manifest meta-data
 * xm_sdk_integration_image_loader, ImageLoader hands its requests to it.
 */
public interface IImageLoader {
    void load(ImageLoader.Request request, ImageView target);
}
