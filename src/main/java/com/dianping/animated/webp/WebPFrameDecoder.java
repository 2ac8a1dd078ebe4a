/*
 * Decodes an animated WebP frame by frame into full-size ARGB_8888 bitmaps. Each frame is
 * composited onto a persistent canvas bitmap according to its blend mode and the previous frame's
 * dispose mode. read loads the data after calling clear, and advance steps frameIndex cyclically.
 * getNextFrame then draws the current frame and copies the canvas pixels into a returned bitmap,
 * taken from bitmapPool when one is set or else one reused cachedBitmap. The status field carries
 * result codes between calls, and because frameIndex starts at -1, advance must run before the
 * first getNextFrame after read or resetFrameIndex.
 */
package com.dianping.animated.webp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.dianping.animated.base.AnimatedImageDecoder;
import com.dianping.animated.base.BitmapPool;
import com.dianping.animated.base.FrameInfo;

/**
 * webp解码器
 */
public class WebPFrameDecoder implements AnimatedImageDecoder {

    private static final String TAG = WebPFrameDecoder.class.getSimpleName();

    /**
     * Holds 0 after a successful read or render setup, and 1, 2 or 4 for the failure states tested
     * in getNextFrame; once set to one of those, getNextFrame returns null until read sets it back
     * to 0.
     */
    protected int status;

    protected WebPImage webpImage;

    /**
     * 画布, 作用为上一次解码后的数据的保留。
     */
    protected Bitmap canvasBitmap;

    /**
     * 当前解码后的值, 用于返回该值。
     */
    protected Bitmap cachedBitmap;

    /**
     * Sized width*height on first use and dropped by clear, so a newly read image of another size
     * gets a fresh buffer.
     */
    protected int[] pixelBuffer;
    /**
     * Paints transparent with SRC mode, so drawing a rectangle replaces pixels with full
     * transparency instead of blending over them.
     */
    protected final Paint clearPaint;

    /**
     * Copied from the image in read and used to size every bitmap and buffer; clear does not reset
     * them.
     */
    protected int width = 0;
    protected int height = 0;

    /**
     * 当前帧的下标
     */
    protected int frameIndex = -1;

    /**
     * Scratch bitmap of full image size that each frame is decoded into before being drawn onto
     * the canvas at its offset.
     */
    protected Bitmap blendBitmap;

    protected Canvas canvas;

    /**
     * 缓存池: 根据bitmap的类型来获取
     */
    protected BitmapPool bitmapPool;


    public WebPFrameDecoder() {
        this.clearPaint = new Paint();
        this.clearPaint.setColor(Color.TRANSPARENT);
        this.clearPaint.setStyle(Paint.Style.FILL);
        this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    @Override
    public int getWidth() {
        return this.webpImage != null ? this.webpImage.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return this.webpImage != null ? this.webpImage.getHeight() : 0;
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    @Override
    public void advance() {
        // Wraps modulo the frame count, e.g. with 3 frames: -1 → 0 → 1 → 2 → 0; with no frames the
        // index is left unchanged.
        this.frameIndex = this.getFrameCount() > 0 ? (this.frameIndex + 1) % this.getFrameCount() : this.frameIndex;
    }

    @Override
    public int getNextDelay() {
        return this.getFrameCount() > 0 && this.frameIndex >= 0 ? this.getDelay(this.frameIndex) : 0;
    }

    @Override
    public int getFrameCount() {
        return this.webpImage != null ? this.webpImage.getFrameCount() : 0;
    }

    public int getCurrentFrameIndex() {
        return frameIndex;
    }

    @Override
    public void resetFrameIndex() {
        this.frameIndex = -1;
    }

    public int getLoopCount() {
        return this.webpImage != null ? this.webpImage.getLoopCount() : 0;
    }

    @Override
    public synchronized Bitmap getNextFrame() {
        // Covers calling before any advance (frameIndex -1) or with no image loaded.
        if (this.getFrameCount() <= 0 || this.frameIndex < 0) {
            Log.d(TAG, "Unable to decode frame, frameCount=" + this.getFrameCount() + ", framePointer=" + this.frameIndex);
            this.status = 1;
        }

        // 1: 没有可解码的帧, 2: 读取失败, 4: 已释放
        if (this.status == 1 || this.status == 2 || this.status == 4) {
            Log.d(TAG, "Unable to decode frame, status=" + this.status);
            return null;
        } else {
            // Only status 0 reaches this point, so this write leaves it unchanged.
            this.status = 0;


            FrameInfo frameInfo;


            // 完成最新帧的渲染
            Bitmap pooledBitmap;
            try {
                // The canvas bitmap persists across calls because non-key frames are drawn on top
                // of what earlier frames left.
                if (this.canvasBitmap == null) {
                    if (bitmapPool != null) {
                        this.canvasBitmap = bitmapPool.get(this.width, this.height, Bitmap.Config.ARGB_8888);
                    }
                    if (this.canvasBitmap == null) {
                        this.canvasBitmap = newBitmap();
                    }
                    this.canvas = new Canvas(this.canvasBitmap);
                }

                // For a frame that depends on earlier content, only the previous frame's rectangle
                // is cleared, and only if that frame asked to dispose to background. A key frame
                // instead starts from a fully transparent canvas.
                if (!this.isKeyFrame(this.frameIndex) && this.canvasBitmap != null) {
                    frameInfo = this.webpImage.getFrameInfo(this.frameIndex - 1);
                    if (frameInfo.disposeMode == FrameInfo.DisposeMode.DISPOSE_TO_BACKGROUND) {
                        this.clearFrameArea(this.canvas, frameInfo);
                    }
                } else {
                    this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
                }

                frameInfo = this.webpImage.getFrameInfo(this.frameIndex);
                // Without blending, the frame must replace what is under it, so its area is
                // cleared before it is drawn over.
                if (frameInfo.blendMode == FrameInfo.BlendMode.NO_BLEND) {
                    this.clearFrameArea(this.canvas, frameInfo);
                }


                /**
                 * 将当前帧渲染到画布上, 再把画布的像素拷贝到返回的bitmap
                 */
                this.renderFrame(this.frameIndex, this.canvas);

                /**
                 * 初始化像素缓冲。
                 */
                if (this.pixelBuffer == null) {
                    this.pixelBuffer = new int[this.width * this.height];
                }

                /**
                 * 获取画布的像素
                 */
                this.canvasBitmap.getPixels(this.pixelBuffer, 0, this.width, 0, 0, this.width, this.height);
                // Without a pool, every call writes into the same cachedBitmap, so a bitmap
                // returned earlier is overwritten by the next frame. With a pool, each call gets
                // its own bitmap.
                if (bitmapPool == null) {
                    if (this.cachedBitmap == null) {
                        this.cachedBitmap = newBitmap();
                    }
                    pooledBitmap = null;
                } else {
                    pooledBitmap = bitmapPool.get(this.width, this.height, Bitmap.Config.ARGB_8888);
                    if (pooledBitmap == null) {
                        pooledBitmap = newBitmap();
                    }
                }

                Bitmap bitmap = pooledBitmap == null ? this.cachedBitmap : pooledBitmap;
                bitmap.setPixels(this.pixelBuffer, 0, this.width, 0, 0, this.width, this.height);

                return bitmap;

            } catch (OutOfMemoryError error) {
                return null;
            }
        }
    }

    @Override
    public synchronized void clear() {
        if (this.webpImage != null) {
            try {
                // Releases the image, and any error is only printed so clearing can finish.
                this.webpImage.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            this.webpImage = null;
        }

        this.status = 4;
        this.pixelBuffer = null;
        this.cachedBitmap = null;
        // The canvas bitmap goes back to the pool when one is set, otherwise it is recycled.
        // Either way the next getNextFrame allocates a new one.
        if (this.canvasBitmap != null) {
            if (bitmapPool != null) {
                bitmapPool.put(this.canvasBitmap);
            } else {
                this.canvasBitmap.recycle();
            }
            this.canvasBitmap = null;
        }

        if (this.blendBitmap != null) {
            this.blendBitmap.recycle();
            this.blendBitmap = null;
        }
    }


    @Override
    public int read(byte[] data) {
        int state = 0;

        try {
            // Releases the previous image and bitmaps first. That sets status to 4, which the
            // assignments below replace with 0 or 2.
            clear();
            this.webpImage = WebPImage.create(data);

            this.width = this.webpImage.getWidth();
            this.height = this.webpImage.getHeight();
            this.frameIndex = -1;

        } catch (Throwable e) {
            state = 2;
            this.status = state;
            return state;
        }

        this.status = state;
        return state;
    }

    public int getDelay(int position) {
        if (this.webpImage != null && position >= 0) {
            int frameCount = this.webpImage.getFrameCount();
            // The position wraps by frame count, e.g. position 5 with 3 frames reads the duration
            // of frame 2.
            return this.webpImage.getFrameDurations()[position % frameCount];
        } else {
            return 0;
        }
    }

    /**
     * 当前帧是否可以不依赖之前的画布内容直接绘制
     */
    protected boolean isKeyFrame(int position) {
        // Frame 0 is always a key frame. A later frame is a key frame if it covers the whole image
        // without blending, or if the previous frame covered the whole image and disposes to
        // background. Example: a partial frame that blends after a full-size frame with no dispose
        // is not a key frame.
        boolean result = true;
        if (position != 0) {
            FrameInfo frameInfo = this.webpImage.getFrameInfo(position);
            FrameInfo lastInfo = this.webpImage.getFrameInfo(position - 1);
            if ((frameInfo.blendMode != FrameInfo.BlendMode.NO_BLEND || !isFullFrame(frameInfo)) && (lastInfo.disposeMode != FrameInfo.DisposeMode.DISPOSE_TO_BACKGROUND || !isFullFrame(lastInfo))) {
                result = false;
            }
        }

        return result;
    }

    protected boolean isFullFrame(FrameInfo frameInfo) {
        return frameInfo.xOffset == 0 && frameInfo.yOffset == 0 && frameInfo.width == this.webpImage.getWidth() && frameInfo.height == this.webpImage.getHeight();
    }

    protected void renderFrame(int position, Canvas canvas) {
        WebPFrame frame = this.webpImage.getFrame(position);

        try {
            if (this.webpImage.rendersWithOffset()) {
                this.renderFrameWithOffset(canvas, frame);
            } else {
                this.renderFrameWithTranslate(canvas, frame);
            }
        } finally {
            // Disposing in finally releases the decoded frame even if drawing throws.
            frame.dispose();
        }

    }

    protected void renderFrameWithOffset(Canvas canvas, WebPFrame frame) {
        int xOffset = frame.getXOffset();
        int yOffset = frame.getYOffset();
        int targetWidth = frame.getWidth();
        int targetHeight = frame.getHeight();

        synchronized (this) {
            if (blendBitmap == null) {
                blendBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            blendBitmap.eraseColor(Color.TRANSPARENT);

            // The frame is decoded at its own size into the top-left of the scratch bitmap, which
            // is then placed at the frame's offset on the canvas.
            frame.renderFrame(targetWidth, targetHeight, blendBitmap);
            canvas.drawBitmap(blendBitmap, (float) xOffset, (float) yOffset, null);
        }
    }


    protected void renderFrameWithTranslate(Canvas canvas, WebPFrame frame) {
        int offSetX = frame.getXOffset();
        int offSetY = frame.getYOffset();
        int frameWidth = frame.getWidth();
        int frameHeight = frame.getHeight();
        synchronized (this) {
            if (this.blendBitmap == null) {
                this.blendBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            }

            // Erasing first removes pixels left by a larger earlier frame outside this frame's
            // area.
            this.blendBitmap.eraseColor(Color.TRANSPARENT);

            frame.renderFrame(frameWidth, frameHeight, this.blendBitmap);
            // save/restore undoes the translation, so later clears and draws on the shared canvas
            // use image coordinates.
            canvas.save();
            canvas.translate((float) offSetX, (float) offSetY);
            canvas.drawBitmap(this.blendBitmap, 0.0F, 0.0F, null);
            canvas.restore();
        }
    }

    protected void clearFrameArea(Canvas canvas, FrameInfo frameInfo) {
        // The rectangle spans from the offset to offset plus size, e.g. offset (10,20) with size
        // 30x40 clears from (10,20) to (40,60).
        canvas.drawRect((float) frameInfo.xOffset, (float) frameInfo.yOffset, (float) (frameInfo.xOffset + frameInfo.width), (float) (frameInfo.yOffset + frameInfo.height), clearPaint);
    }

    protected Bitmap newBitmap() {
        return Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
    }
}
