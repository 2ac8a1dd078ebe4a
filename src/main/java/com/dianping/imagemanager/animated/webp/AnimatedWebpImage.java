/*
 * Supplies the static first frame of an animated WebP image, keyed by the string passed to
 * setCacheKey. getFirstFrame looks first in its own field, then in the shared MemoryCache, and
 * only then decodes frame 0 into a new ARGB_8888 bitmap, which it stores in both places. Both
 * cache lookups and stores use whatever key setCacheKey last set. release runs the parent release
 * and drops the held bitmap.
 */
package com.dianping.imagemanager.animated.webp;

import android.graphics.Bitmap;

import com.dianping.animated.webp.WebPFrame;
import com.dianping.animated.webp.WebPFrameDecoder;
import com.dianping.imagemanager.animated.FrameAnimatedDecoder;
import com.dianping.imagemanager.image.cache.CacheType;
import com.dianping.imagemanager.image.cache.memory.MemoryCache;
import com.dianping.imagemanager.utils.ImageManagerLog;

public class AnimatedWebpImage extends WebPFrameDecoder implements FrameAnimatedDecoder {
    private static final String TAG2 = AnimatedWebpImage.class.getSimpleName();
    private Bitmap cachedBitmap2;
    private String imageKey;

    @Override
    public synchronized Bitmap getFirstFrame() {
        if (this.cachedBitmap2 != null) {
            return this.cachedBitmap2;
        }

        // A hit here is kept in the field, so later calls return it without asking the cache
        // again.
        this.cachedBitmap2 = MemoryCache.getInstance().getBitmap(this.imageKey, CacheType.DEFAULT, false, true);
        if (this.cachedBitmap2 != null) {
            return this.cachedBitmap2;
        }

        // A missing image sets status 2 and an image with no frames sets status 1; otherwise
        // status keeps whatever value it already had.
        if (webpImage == null) {
            status = 2;
        } else if (webpImage.getFrameCount() <= 0) {
            status = 1;
        }

        // Only decode the first frame when the decoder is in a usable state
        if (status != 1 && status != 2 && status != 4) {
            status = 0;

            WebPFrame frame = webpImage.getFrame(0);
            // height holds the image width and loopCount its height, which matches the
            // width-then-height order that createBitmap and renderFrame take.
            int height = webpImage.getWidth();
            int loopCount = webpImage.getHeight();
            this.cachedBitmap2 = Bitmap.createBitmap(height, loopCount, Bitmap.Config.ARGB_8888);
            frame.renderFrame(height, loopCount, cachedBitmap2);
            // Publishing under imageKey lets another decoder with the same key skip decoding.
            MemoryCache.getInstance().putBitmap(this.imageKey, CacheType.DEFAULT, this.cachedBitmap2, true);
            return this.cachedBitmap2;
        } else {
            ImageManagerLog.debug(TAG2, "Unable to decode frame, status=" + status);
            return null;
        }
    }

    @Override
    public void setCacheKey(String imageKey) {
        this.imageKey = imageKey;
    }

    @Override
    public synchronized void release() {
        super.release();
        // With the field cleared, the next getFirstFrame goes back to the memory cache or decodes
        // again.
        cachedBitmap2 = null;
    }
}
