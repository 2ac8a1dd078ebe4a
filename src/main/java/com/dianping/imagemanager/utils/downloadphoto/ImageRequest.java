/*
 * Carries the options of one image load, set through the nested Builder, which writes straight
 * into the single ImageRequest it creates and returns that same object from build(). getCacheKey
 * joins the URL, the size bound and the processor class into the memory cache key, so one URL
 * decoded at different bounds or with different processors keeps separate cache entries.
 */
package com.dianping.imagemanager.utils.downloadphoto;

import com.dianping.imagemanager.utils.ImageProcessor;

/**
 * An image to load. imageType: -1 from the file, 0 a still bitmap, 1 and 2 an animated image
 * (GIF, WebP), 3 only the cached file path. maxWidth/maxHeight (0: any) bound the decoded size.
 */
public class ImageRequest extends DownloadInfo {
    int imageType = -1;
    long cacheDuration;
    boolean cacheOnly;
    boolean forceDownload;
    boolean memoryCacheEnabled = true;
    boolean argb8888;
    int maxWidth;
    int maxHeight;
    ImageProcessor processor;

    ImageRequest(String url) {
        super(url);
    }

    /**
     * The memory cache key: the URL with the decoded size bound.
     */
    public String getCacheKey() {
        // Example: url "u" with bound 200x100 and no processor gives "u@200x100"; a processor
        // appends "#" plus its class name, so two processors of the same class share a key.
        return url + "@" + maxWidth + "x" + maxHeight + (processor == null ? "" : "#" + processor.getClass().getName());
    }

    public static class Builder {
        private final ImageRequest request;

        public Builder(String url) {
            request = new ImageRequest(url);
        }

        public Builder setImageType(int imageType) {
            request.imageType = imageType;
            return this;
        }

        public Builder setCacheDuration(long cacheDuration) {
            request.cacheDuration = cacheDuration;
            return this;
        }

        public Builder setCacheOnly(boolean cacheOnly) {
            request.cacheOnly = cacheOnly;
            return this;
        }

        public Builder setForceDownload(boolean forceDownload) {
            request.forceDownload = forceDownload;
            return this;
        }

        public Builder setMemoryCacheEnabled(boolean enabled) {
            request.memoryCacheEnabled = enabled;
            return this;
        }

        public Builder setArgb8888(boolean argb8888) {
            request.argb8888 = argb8888;
            return this;
        }

        public Builder setMaxSize(int maxWidth, int maxHeight) {
            // Negative sizes are clamped to 0, the any-size value, so setMaxSize(-5, 300) stores
            // 0x300.
            request.maxWidth = Math.max(maxWidth, 0);
            request.maxHeight = Math.max(maxHeight, 0);
            return this;
        }

        public Builder setProcessor(ImageProcessor processor) {
            request.processor = processor;
            return this;
        }

        public ImageRequest build() {
            // Returns the builder's own instance, not a copy, so setters called after build()
            // still change the returned request.
            return request;
        }
    }
}
