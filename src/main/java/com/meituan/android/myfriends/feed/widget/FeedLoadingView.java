/*
 * Shows a drawable through an image matrix and plays an entry animation that grows it out of a
 * source rectangle. The work starts at the first size change, and only if a drawable is already
 * set. fitToView then scales the image down to fit the view, widens it to the view width if it is
 * narrower, and bakes that into baseMatrix; displayMatrix is always baseMatrix followed by
 * scaleMatrix. If setSrcRect was called beforehand, animateToRect places the image over that
 * rectangle. ScrollRunnable then animates scale, offset, a one-shot clip rectangle and a 0–255
 * fade value back to the resting fit, posting itself each frame and notifying OnProgressListener.
 */
package com.meituan.android.myfriends.feed.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.OverScroller;
import android.widget.Scroller;

@SuppressLint("AppCompatCustomView")
public class FeedLoadingView extends ImageView {
    /**
     * hasDrawable and sizeReady gate fitToView; fitted gates animateToRect so the entry animation
     * never starts before a base fit exists.
     */
    private boolean hasDrawable;
    private boolean sizeReady;
    private boolean fitted;

    /**
     * baseMatrix holds the resting fit, scaleMatrix the animated transform applied after it, and
     * displayMatrix their product handed to the ImageView; zoomMatrix only builds the clip
     * rectangle.
     */
    private Matrix baseMatrix = new Matrix();
    private Matrix scaleMatrix = new Matrix();
    private Matrix displayMatrix = new Matrix();
    private Matrix zoomMatrix = new Matrix();

    /**
     * scale, offsetX and offsetY are the animated parameters that applyMatrix turns into
     * scaleMatrix; resetBaseMatrix and resetTransform put them back to 1, 0, 0.
     */
    private float scale = 1;
    private int offsetX;
    private int offsetY;
    private RectF viewRect = new RectF();
    /**
     * drawableRect is the drawable's bounds after baseMatrix, in view coordinates; displayRect is
     * drawableRect after scaleMatrix, i.e. where the image currently lies.
     */
    private RectF drawableRect = new RectF();
    private RectF displayRect = new RectF();
    private PointF viewCenter = new PointF();
    /**
     * Half the width and height of drawableRect, not a point; applyMatrix subtracts them to bring
     * the image center onto startPivot.
     */
    private float drawableCenterX, drawableCenterY;

    /**
     * pivot is the scale center used by applyMatrix, and startPivot is where the image center is
     * placed before scaling; animateToRect sets both to the target center.
     */
    private PointF pivot = new PointF();
    private PointF startPivot = new PointF();

    /**
     * Set by updateDisplayMatrix when the displayed image is wider or taller than the view; they
     * decide which axes get edge correction when an animation ends.
     */
    private boolean horizontalOverflow;
    private boolean verticalOverflow;

    private ScrollRunnable animator = new ScrollRunnable();
    /**
     * Milliseconds shared by the scale, offset and fade animations; the clip animation uses a
     * third of it.
     */
    private int animDuration = 300;

    /**
     * Rectangle the image animates out of: its left/top give the placement in mapToSrcRect and its
     * size is the area computeFitRect fills.
     */
    private Rect srcRect;

    /**
     * One-shot clip consumed by the next draw call and then cleared, so the runnable must set it
     * again for every frame it wants clipped.
     */
    private RectF clipRect;

    private OnProgressListener progressListener;

    public FeedLoadingView(Context context) {
        super(context);
        init();
    }

    public FeedLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Going through super fixes MATRIX mode so that setImageMatrix takes effect.
     */
    private void init() {
        super.setScaleType(ScaleType.MATRIX);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Only tracks whether a drawable exists; a replacement drawable is not fitted again, because
     * fitToView runs only on the first size change.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable == null) {
            hasDrawable = false;
        } else if (!hasDrawable) {
            hasDrawable = true;
        }
    }

    /**
     * Falls back from intrinsic size to minimum size to current bounds, since drawables such as
     * ColorDrawable report -1 as intrinsic size.
     */
    private int getDrawableWidth(Drawable d) {
        int width = d.getIntrinsicWidth();
        if (width <= 0)
            width = d.getMinimumWidth();
        if (width <= 0)
            width = d.getBounds().width();
        return width;
    }

    private int getDrawableHeight(Drawable d) {
        int height = d.getIntrinsicHeight();
        if (height <= 0)
            height = d.getMinimumHeight();
        if (height <= 0)
            height = d.getBounds().height();
        return height;
    }

    private void fitToView() {
        if (!hasDrawable || !sizeReady)
            return;

        baseMatrix.reset();
        scaleMatrix.reset();

        Drawable d = getDrawable();
        int viewW = getWidth();
        int viewH = getHeight();
        int imgW = getDrawableWidth(d);
        int imgH = getDrawableHeight(d);
        drawableRect.set(0, 0, imgW, imgH);

        float baseScale = 1;
        // baseX/baseY center the unscaled image, and the scale pivots on the view center so it
        // stays centered. Example: view 1080x1920, image 2160x1000 gives scaleX 0.5, scaleY 1,
        // baseScale 0.5; translating by (-540, 460) and scaling about (540, 960) puts the image at
        // 0..1080 by 710..1210.
        int baseX = (viewW - imgW) / 2;
        int baseY = (viewH - imgH) / 2;
        // 等比缩放至一屏以内
        float scaleX = 1;
        if (imgW > viewW)
            scaleX = (float) viewW / imgW;
        float scaleY = 1;
        if (imgH > viewH)
            scaleY = (float) viewH / imgH;
        if (scaleX < scaleY)
            baseScale = scaleX;
        else
            baseScale = scaleY;

        baseMatrix.reset();
        baseMatrix.postTranslate(baseX, baseY);
        baseMatrix.postScale(baseScale, baseScale, viewCenter.x, viewCenter.y);
        // 全屏居中显示时对应的矩阵是baseMatrix * scaleMatrix
        baseMatrix.mapRect(drawableRect);
        drawableCenterX = drawableRect.width() / 2;
        drawableCenterY = drawableRect.height() / 2;
        pivot.set(viewCenter);
        startPivot.set(pivot);
        // scaleMatrix is identity here, so displayRect equals drawableRect and the overflow flags
        // reflect the base fit alone.
        updateDisplayMatrix();

        zoomToFit();
        fitted = true;
        // srcRect is only consumed here, so setSrcRect must be called before the first layout to
        // get an entry animation.
        if (srcRect != null)
            animateToRect(srcRect);
    }

    public void setSrcRect(Rect rect) {
        srcRect = rect;
    }

    /**
     * Returns a rect in srcRect-local coordinates, with its origin at src's top-left. The image is
     * first fitted inside src by enlarging only sides no larger than src; if any side still falls
     * short, it is grown to cover src fully.
     */
    private RectF computeFitRect(Rect src) {
        Drawable d = getDrawable();
        int viewW = src.width();
        int viewH = src.height();
        int imgW = getDrawableWidth(d);
        int imgH = getDrawableHeight(d);
        RectF rect = new RectF();
        rect.set(0, 0, imgW, imgH);

        // 未超出区域的边按比例放大，取较小的比例
        float scaleX = 1;
        if (imgW <= viewW)
            scaleX = (float) viewW / imgW;
        float scaleY = 1;
        if (imgH <= viewH)
            scaleY = (float) viewH / imgH;
        // Example: src 300x300, image 100x200 gives scaleX 3, scaleY 1.5, scale 1.5; centered, the
        // image spans 75..225 by 0..300.
        float scale = Math.min(scaleX, scaleY);

        int x = (viewW - imgW) / 2;
        int y = (viewH - imgH) / 2;
        Matrix m = new Matrix();
        m.postTranslate(x, y);
        m.postScale(scale, scale, src.width() / 2, src.height() / 2);
        m.mapRect(rect);

        RectF fitRect = new RectF(rect);
        // Continuing the example, the width of 150 is less than 300, so scaleX 2, scaleY 1, scale
        // 2. Scaling about (150, 150) maps 75..225 by 0..300 to 0..300 by -150..450, which covers
        // src.
        if (fitRect.width() < src.width() || fitRect.height() < src.height()) {
            // 等比放大至一屏以外
            scaleX = src.width() / fitRect.width();
            scaleY = src.height() / fitRect.height();
            if (scaleX > scaleY)
                scale = scaleX;
            else
                scale = scaleY;
            m.reset();
            m.postScale(scale, scale, src.width() / 2, src.height() / 2);
            // Maps the already fitted rect, so the second scale compounds on the first.
            m.mapRect(fitRect, rect);
        }
        return fitRect;
    }

    // 宽度自适应屏幕，允许垂直溢出
    private void zoomToFit() {
        // Only widens: a narrower image is scaled up about the view center to the view width and
        // may then overflow vertically. The result is baked into baseMatrix so later animations
        // start from scale 1.
        if (displayRect.width() < viewRect.width()) {
            scale = viewRect.width() / displayRect.width();
            scaleMatrix.postScale(scale, scale, viewCenter.x, viewCenter.y);
            updateDisplayMatrix();
            resetBaseMatrix();
        }
    }

    /**
     * Makes the current display the new resting state. baseMatrix takes displayMatrix,
     * drawableRect and its half-size are recomputed from the raw drawable, and the animated
     * parameters return to identity. displayRect still matches because the display itself did not
     * change.
     */
    private void resetBaseMatrix() {
        // 重置base matrix
        Drawable d = getDrawable();
        int imgW = getDrawableWidth(d);
        int imgH = getDrawableHeight(d);
        drawableRect.set(0, 0, imgW, imgH);
        baseMatrix.set(displayMatrix);
        baseMatrix.mapRect(drawableRect);
        drawableCenterX = drawableRect.width() / 2;
        drawableCenterY = drawableRect.height() / 2;
        // 重置后，缩放为1，无偏移
        scale = 1;
        offsetX = 0;
        offsetY = 0;
        scaleMatrix.reset();
    }

    private void updateDisplayMatrix() {
        // 更新当前的matrix、displayRect及溢出状态
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(scaleMatrix);
        setImageMatrix(displayMatrix);
        scaleMatrix.mapRect(displayRect, drawableRect);
        horizontalOverflow = displayRect.width() > viewRect.width();
        verticalOverflow = displayRect.height() > viewRect.height();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // viewRect and viewCenter refresh on every resize, but fitting happens only on the first,
        // so later resizes keep the old matrices.
        viewRect.set(0, 0, w, h);
        viewCenter.set(w / 2, h / 2);
        if (!sizeReady) {
            sizeReady = true;
            fitToView();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping before super.draw limits everything the view draws in this pass, including its
        // background.
        if (clipRect != null) {
            canvas.clipRect(clipRect);
            clipRect = null;
        }
        super.draw(canvas);
    }

    /**
     * Shifts a srcRect-local rect, such as computeFitRect's result, by srcRect's left/top so it
     * sits in srcRect's own frame.
     */
    private RectF mapToSrcRect(RectF rect) {
        if (srcRect == null || rect == null)
            return null;

        RectF result = new RectF(
                srcRect.left + rect.left,
                srcRect.top + rect.top,
                srcRect.left + rect.right,
                srcRect.top + rect.bottom);
        return result;
    }

    /**
     * Keeps only the size, placed at the origin; animateToRect uses it to compare srcRect's size
     * with the fit rect.
     */
    private RectF toRectF(Rect rect) {
        return rect == null ? null : new RectF(0, 0, rect.width(), rect.height());
    }

    /**
     * Adds the view's position relative to the nearest android.R.id.content ancestor to location,
     * walking up the parents and subtracting each one's scroll. The content view's own offset and
     * scroll are not added.
     */
    private void accumulateLocation(View view, int[] location) {
        location[0] += view.getLeft();
        location[1] += view.getTop();
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            View v = (View) parent;
            if (v.getId() == android.R.id.content)
                return;
            location[0] -= v.getScrollX();
            location[1] -= v.getScrollY();
            location[0] += v.getLeft();
            location[1] += v.getTop();
            parent = v.getParent();
        }
        location[0] = (int) (location[0] + 0.5f);
        location[1] = (int) (location[1] + 0.5f);
    }

    /**
     * One runnable drives all the animations: each run samples the scrollers, rebuilds scaleMatrix
     * and reposts itself while scale, offset or fade is still moving. The clip animation does not
     * keep it alive on its own.
     */
    private class ScrollRunnable implements Runnable {
        RectF tempRect = new RectF();
        /**
         * Last sampled scroller position; run adds only the delta to offsetX/offsetY, so offsets
         * accumulate on top of their earlier values.
         */
        int lastX, lastY;
        private OverScroller flingScroller;
        private Scroller scaleScroller;
        private Scroller zoomScroller, fadeScroller;
        boolean running;

        public ScrollRunnable() {
            Context context = getContext();
            flingScroller = new OverScroller(context, new DecelerateInterpolator());
            scaleScroller = new Scroller(context, new DecelerateInterpolator());
            zoomScroller = new Scroller(context, new DecelerateInterpolator());
            fadeScroller = new Scroller(context, new DecelerateInterpolator());
        }

        /**
         * Uses startScroll, not fling, so the arguments are a pixel distance covered over
         * animDuration, not a velocity.
         */
        void startFling(int velocityX, int velocityY) {
            lastX = 0;
            lastY = 0;
            flingScroller.startScroll(0, 0, velocityX, velocityY, animDuration);
        }

        /**
         * Scale travels as fixed point times 10000 because Scroller works in ints; for example,
         * 0.5 to 1 runs from 5000 by 5000.
         */
        void startScale(float startScale, float endScale) {
            scaleScroller.startScroll((int) (startScale * 10000), 0,
                    (int) (10000 * (endScale - startScale)), 0, animDuration);
        }

        /**
         * Per-axis clip factors, also fixed point times 10000, over the given duration.
         */
        void startZoom(float startScaleX, float startScaleY,
                       float offsetScaleX, float offsetScaleY, int duration) {
            zoomScroller.startScroll((int) (startScaleX * 10000), (int) (startScaleY * 10000),
                    (int) (offsetScaleX * 10000), (int) (offsetScaleY * 10000), duration);
        }

        void startFade() {
            // Alpha runs from 0 to 255 and is passed to onFadeChanged on each frame.
            fadeScroller.startScroll(0, 0, 255, 0, animDuration);
        }

        /**
         * Must follow the start* calls; otherwise the first run finds no moving scroller and
         * finishes at once.
         */
        void start() {
            running = true;
            postIfRunning();
        }

        @Override
        public void run() {
            // 1.更新scale matrix
            boolean finish = true;
            if (scaleScroller.computeScrollOffset()) {
                scale = scaleScroller.getCurrX() / 10000.f;
                finish = false;
            }
            // 2.更新偏移量
            if (flingScroller.computeScrollOffset()) {
                int translateX = flingScroller.getCurrX() - lastX;
                int translateY = flingScroller.getCurrY() - lastY;
                offsetX += translateX;
                offsetY += translateY;
                lastX = flingScroller.getCurrX();
                lastY = flingScroller.getCurrY();
                finish = false;
            }
            // 3.更新clip rect
            if (zoomScroller.computeScrollOffset() || clipRect != null) {
                float zoomX = zoomScroller.getCurrX() / 10000.f;
                float zoomY = zoomScroller.getCurrY() / 10000.f;
                zoomMatrix.setScale(zoomX, zoomY,
                        (displayRect.left + displayRect.right) / 2,
                        (displayRect.top + displayRect.bottom) / 2);
                zoomMatrix.mapRect(tempRect, displayRect);
                // A factor of exactly 1, reached when the scroller ends at 10000, means that axis
                // is no longer clipped, so it spans the whole view rather than just the image.
                if (zoomX == 1) {
                    tempRect.left = viewRect.left;
                    tempRect.right = viewRect.right;
                }
                if (zoomY == 1) {
                    tempRect.top = viewRect.top;
                    tempRect.bottom = viewRect.bottom;
                }
                clipRect = tempRect;
            }
            // 4.通知渐变进度
            if (fadeScroller.computeScrollOffset()) {
                int alpha = fadeScroller.getCurrX();
                if (progressListener != null)
                    progressListener.onFadeChanged(alpha);
                finish = false;
            }

            // Matrix更新完成
            if (finish) {
                running = false;
                boolean changed = false;
                // Pulls an overflowing image back so no gap shows at its left or top, otherwise at
                // its right or bottom; e.g. displayRect.left 20 changes offsetX by -20. changed is
                // set whenever an axis overflows, even when nothing shifts.
                if (horizontalOverflow) {
                    if (displayRect.left > 0) {
                        offsetX -= displayRect.left;
                    } else if (displayRect.right < viewRect.width()) {
                        offsetX += (int) (viewRect.width() - displayRect.right);
                    }
                    changed = true;
                }
                if (verticalOverflow) {
                    if (displayRect.top > 0) {
                        offsetY -= displayRect.top;
                    } else if (displayRect.bottom < viewRect.height()) {
                        offsetY += (int) (viewRect.height() - displayRect.bottom);
                    }
                    changed = true;
                }

                // 处理溢出后，可能会产生偏移，重新更新matrix
                if (changed)
                    applyMatrix();

                // Redraws the final state before telling the listener the animation is over.
                invalidate();
                if (progressListener != null)
                    progressListener.onFrameUpdated();
            } else {
                applyMatrix();
                postIfRunning();
            }
        }

        /**
         * Moves the displayed image center (drawableRect.left plus half its width) onto
         * startPivot, scales about pivot, then adds the accumulated offset.
         */
        private void applyMatrix() {
            scaleMatrix.reset();
            scaleMatrix.postTranslate(-drawableRect.left, -drawableRect.top);
            scaleMatrix.postTranslate(startPivot.x, startPivot.y);
            scaleMatrix.postTranslate(-drawableCenterX, -drawableCenterY);
            scaleMatrix.postScale(scale, scale, pivot.x, pivot.y);
            scaleMatrix.postTranslate(offsetX, offsetY);
            updateDisplayMatrix();
        }

        private void postIfRunning() {
            // post queues the next step on the view's message queue, giving one step per looper
            // turn.
            if (running)
                post(this);
        }
    }

    /**
     * Returns the display to the resting base fit, so displayRect becomes drawableRect.
     */
    private void resetTransform() {
        scaleMatrix.reset();
        updateDisplayMatrix();
        scale = 1;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * Places the image over computeFitRect's rect, then animates the scale from fitScale to 1 and
     * the offset by the reverse translation. When srcRect is smaller than that rect, the image is
     * first clipped to srcRect's size.
     */
    private void animateToRect(Rect initialRect) {
        if (!fitted)
            return;
        resetTransform();

        RectF targetRect = computeFitRect(initialRect);
        RectF fitRectScaled = mapToSrcRect(targetRect);
        RectF srcRectScaled = toRectF(initialRect);
        // 自动放大/缩小至srcRect
        float fitScale1 = targetRect.width() / displayRect.width();
        float fitScale2 = targetRect.height() / displayRect.height();
        // The smaller ratio keeps the whole display inside the target rect.
        float fitScale = fitScale1 < fitScale2 ? fitScale1 : fitScale2;
        // 从srcRect移动到fitRect中心位置
        float fitTransX = fitRectScaled.left + fitRectScaled.width() / 2;
        float fitTransY = fitRectScaled.top + fitRectScaled.height() / 2;
        RectF displayScaled = new RectF();
        int[] locationOnScreen = new int[2];
        // curTrans is compared directly with fitTrans, so srcRect must be given in the same frame
        // as accumulateLocation's result.
        accumulateLocation(this, locationOnScreen);
        displayScaled.set(
                locationOnScreen[0] + displayRect.left,
                locationOnScreen[1] + displayRect.top,
                locationOnScreen[0] + displayRect.right,
                locationOnScreen[1] + displayRect.bottom);
        float curTransX = displayScaled.left + displayScaled.width() / 2;
        float curTransY = displayScaled.top + displayScaled.height() / 2;
        scaleMatrix.reset();
        // Translating first moves the display center onto the target center, so the scale about
        // that same point keeps it there.
        scaleMatrix.postTranslate(fitTransX - curTransX, fitTransY - curTransY);
        scaleMatrix.postScale(fitScale, fitScale, fitTransX, fitTransY);
        updateDisplayMatrix();

        pivot.set(fitTransX, fitTransY);
        startPivot.set(pivot);
        // The distance is the negated translation, so as offsets accumulate, the image center
        // travels back by the same amount while the scale goes from fitScale to 1.
        animator.startFling((int) (-(fitTransX - curTransX)), (int) (-(fitTransY - curTransY)));
        animator.startScale(fitScale, 1);

        // 如果srcRect小于最终宽/高，先裁剪至srcRect的区域，再逐渐显示出边缘
        if (srcRectScaled.width() < targetRect.width()
                || srcRectScaled.height() < targetRect.height()) {
            // Example: srcRect 300x300 and target 300x600 give zoomX 1 and zoomY 0.5, so the clip
            // starts at half the image height around its center. It then opens fully over
            // animDuration/3, 100 ms by default.
            float zoomX = srcRectScaled.width() / targetRect.width();
            float zoomY = srcRectScaled.height() / targetRect.height();
            if (zoomX > 1)
                zoomX = 1;
            if (zoomY > 1)
                zoomY = 1;
            int duration = animDuration / 3;
            animator.startZoom(zoomX, zoomY, 1 - zoomX, 1 - zoomY, duration);
            // Set immediately so the first draw is already clipped before the runnable's first
            // step.
            zoomMatrix.setScale(zoomX, zoomY,
                    (displayRect.left + displayRect.right) / 2,
                    (displayRect.top + displayRect.bottom) / 2);
            zoomMatrix.mapRect(animator.tempRect, displayRect);
            clipRect = animator.tempRect;
        }

        animator.startFade();
        animator.start();
    }

    /**
     * onFrameUpdated fires once, when the animation finishes; onFadeChanged fires on every frame
     * while the fade runs, with values 0..255.
     */
    public interface OnProgressListener {
        public void onFrameUpdated();

        public void onFadeChanged(int alpha);
    }
}
