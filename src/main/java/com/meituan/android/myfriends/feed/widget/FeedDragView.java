/*
 * A RelativeLayout that lets the user drag its content down to dismiss it, shrinking the content
 * and reporting a background alpha as it moves. dispatchTouchEvent takes over single-finger moves
 * that are mostly vertical, and applyDragTransform moves and scales the view and records where it
 * left off. On release, handleTouchUp either dismisses the view or animates it back to the
 * touch-down point. Dismissal shrinks the view to zero, or, when a PhotoExitListener supplies a
 * source Rect, runs a Scroller-driven move into that rect: run() reposts itself each frame and
 * sets a clip inset that onDraw applies once. A delayed Handler message raises a long-press
 * callback after 500 ms unless a move, a second pointer, a release, detaching or hiding cancels
 * it.
 */
package com.meituan.android.myfriends.feed.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.sankuai.common.utils.StatusBarUtils;

/**
 * 滑动view
 */
@SuppressLint("HandlerLeak")
public class FeedDragView extends RelativeLayout implements Runnable {

    /**
     * Shared by every instance; gives the move-to-rect scroller its slow-down toward the end.
     */
    private static final Interpolator interpolator = new DecelerateInterpolator();
    /**
     * The only message code the long-press handler posts and removes.
     */
    private final int messageWhat = 0;
    /**
     * 回调监听
     */
    public interface AlphaChangeListener {
        /**
         * alpha runs from 0 to 255; isback is true only for frames produced while animating back
         * to the start.
         */
        void onAlphaChanged(int alpha, boolean isback);
    }

    /**
     * A non-null rect sends dismissal into the move-to-rect animation; a source width or height of
     * 0 makes the view's own size stand in for it.
     */
    public interface PhotoExitListener {
        Rect getSourceRect();

        int getSourceWidth();

        int getSourceHeight();
    }

    /**
     * onDragEnded receives 0 after animating back, 1 after the shrink-to-zero hide, and 2 after
     * the move into the source rect.
     */
    public interface OnAnimationStartListener {
        /**
         * 开始动画
         */
        void onDragStarted();

        /**
         * 动画结束
         */
        void onDragEnded(int animationType);
    }

    /**
     * Called by the handler once a touch has been held 500 ms without being cancelled.
     */
    public interface OnLongTimeClickListener {
        void onLongPress();
    }

    AlphaChangeListener alphaChangeListener;
    private PhotoExitListener photoExitListener;
    private OnAnimationStartListener animationStartListener;
    private OnLongTimeClickListener longTimeClickListener;
    /**
     * Used only as a progress clock: startMoveToRect scrolls x from 0 to 10000, and run() divides
     * by 10000 to get a fraction.
     */
    private Scroller scroller;
    private Handler handler;

    /**
     * Set by computeClipDirection; clipBounds is the area the content fills inside the view, from
     * computeScaleAndClip.
     */
    private boolean clipping;
    private Rect clipBounds;

    Context context;

    /**
     * True while an animate-back animator runs; moves and releases are then not handled as drags.
     */
    private boolean animating;
    /**
     * Read once in the constructor and used to scale the drag math and the dismiss threshold.
     */
    private float screenHeight;
    private float targetScale;
    private int targetTranslationX;
    private int targetTranslationY;
    private int viewWidth;
    private int viewHeight;
    /**
     * -1 means no clipping; otherwise a ClipDirection value.
     */
    private int clipDirection = -1;
    private float clipOffset;
    /**
     * These start values hold the last scale and translation written by applyDragTransform and are
     * where the move-to-rect animation begins.
     */
    private float startScale = 1f;
    /**
     * Set on each frame by run() and cleared by onDraw after it clips.
     */
    private int clipInsetX = 0;
    private int clipInsetY = 0;
    private float startTranslationX;
    private float startTranslationY;
    private float touchDownX;
    private float touchDownY;
    /**
     * 中间变化的灰度
     */
    private float alpha;
    /**
     * Once true, later moves skip both the direction test and the single-pointer test.
     */
    private boolean dragging = false;
    /**
     * Makes onDragStarted fire only once per gesture; reset on release and when animating back
     * ends.
     */
    private boolean animationStarted = false;
    private boolean moveEnabled = true;  // enable image translate
    private boolean dragEnabled = true;  // enable image drag

    public FeedDragView(Context context) {
        this(context, null);
    }

    public FeedDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        scroller = new Scroller(this.getContext(), interpolator);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenHeight = wm.getDefaultDisplay().getHeight();

        // 否则ViewGroup不会调用onDraw方法
        this.setWillNotDraw(false);

        // The no-argument Handler runs on the looper of the thread that builds the view. A long
        // press turns moving off, so later moves and the release go straight to the children until
        // setEnableMove(true) is called.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (longTimeClickListener != null) {
                    setEnableMove(false);
                    longTimeClickListener.onLongPress();
                }
            }
        };
    }

    public void setAlphaChangeListener(final AlphaChangeListener alphaChangeListener) {
        this.alphaChangeListener = alphaChangeListener;
    }

    public void setPhotoExitListener(PhotoExitListener photoExitListener) {
        this.photoExitListener = photoExitListener;
    }

    public void setOnAnimationStartListener(final OnAnimationStartListener animationStartListener) {
        this.animationStartListener= animationStartListener;
    }

    public void setOnLongTimeClickListener(final OnLongTimeClickListener longTimeClickListener) {
        this.longTimeClickListener= longTimeClickListener;
    }

    /**
     * With dragging off, every event goes to the children unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!dragEnabled) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchDown(ev);
                dragging = false;
                // 长时间 显示快捷键
                handler.removeMessages(messageWhat);
                // Restarts the 500 ms long-press countdown for each new touch-down.
                handler.sendEmptyMessageDelayed(messageWhat,500);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!moveEnabled) { return super.dispatchTouchEvent(ev); }
                // A second finger cancels the long press; a drag that is already running keeps
                // going despite it.
                if (ev.getPointerCount() > 1) {
                    handler.removeMessages(messageWhat);
                }
                if (ev.getPointerCount() == 1 || dragging) {
                    int deltaX = (int) (ev.getRawX() - touchDownX);
                    int deltaY = (int) (ev.getRawY() - touchDownY);
                    // A drag begins only when the vertical distance is at least 5 px and at least
                    // twice the horizontal one: dx 10, dy 15 goes to the children, while dx 10, dy
                    // 25 starts a drag.
                    if (!dragging) {
                        // If vertical motion exceeds a fraction of horizontal motion,
                        // consider this to be a drag.
                        if ((Math.abs(deltaX) * 2 > Math.abs(deltaY)) || (Math.abs(deltaY) < 5)) {
                            return super.dispatchTouchEvent(ev);
                        }
                    }
                    handler.removeMessages(messageWhat);
                    // The first drag move must head downward; after that the view follows the
                    // finger both ways, even above the start point.
                    if (deltaY > 0 || dragging) {
                        if (animating) {
                            return super.dispatchTouchEvent(ev);
                        }
                        float x = ev.getRawX();
                        float y = ev.getRawY();
                        applyDragTransform(x, y, touchDownX, touchDownY, false);
                        // Consuming the move keeps it from the children while the view is being
                        // dragged.
                        return true;
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(messageWhat);
                if (!moveEnabled) { return super.dispatchTouchEvent(ev); }
                // Only a drag that has started is settled here; any other release just resets the
                // drag flags and is passed on.
                if (dragging && ev.getPointerCount() == 1) {
                    handleTouchUp(ev);
                    animationStarted = false;
                    return true;
                }
                dragging = false;
                animationStarted = false;
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void recordTouchDown(MotionEvent ev) {
        touchDownX = ev.getRawX();
        touchDownY = ev.getRawY();
    }

    /**
     * Releases that come while animating back are ignored.
     */
    private void handleTouchUp(MotionEvent ev) {
        if (animating) {
            return;
        }

        float x = ev.getRawX();
        float y = ev.getRawY();

        // If the drag delta is greater than a fixed amount of
        // the screen, assume the user is done with the drag.
        if (Math.abs(y - touchDownY) > screenHeight / 4) {
            dismissDrag();
        } else {
            animateBack(x, y);
        }
    }

    /**
     * Updates the position/scale of the view
     * based on a drag position.
     *
     * @param x      motion x position
     * @param y      motion y position
     * @param startX drag x start position
     * @param startY drag y start position
     */
    final void applyDragTransform(float x, float y, float startX, float startY, boolean isback) {
        dragging = true;

        float translationX = x - startX;
        float translationY = y - startY;
        // Scale is 1 - |dy| / screenHeight clamped to [0.25, 1], and alpha is (1 - |dy| /
        // (screenHeight / 2)) * 255 clamped to [0, 255]. With a 2000 px screen and dy 500, scale
        // is 0.75 and alpha 127.5, sent as 127; at dy 1000 alpha reaches 0.
        float scale = 1;

        // The image should scale down a bit based on how far down it's been dragged.
        scale -= Math.abs(translationY) / screenHeight;
        alpha = Math.min(1f, Math.max(0, 1 - Math.abs(translationY) / (screenHeight / 2))) * 255;

        scale = Math.min(scale, 1f);
        scale = Math.max(scale, 0.25f);

        setTranslationX(translationX);
        setTranslationY(translationY);

        setScaleX(scale);
        setScaleY(scale);

        // Recorded so a later startMoveToRect starts from exactly where the drag left the view.
        startScale = scale;
        startTranslationX = translationX;
        startTranslationY = translationY;

        if (alphaChangeListener != null) {
            alphaChangeListener.onAlphaChanged((int) alpha, isback);
        }

        if (!animationStarted && animationStartListener != null) {
            animationStartListener.onDragStarted();
            animationStarted = true;
        }
    }

    /**
     * Animate move to the source rectangle and close the page.
     */
    private void dismissDrag() {
        // Without a listener or a rect, the view shrinks to nothing in place.
        if (photoExitListener != null) {
            Rect r = photoExitListener.getSourceRect();
            if (r != null) {
                startMoveToRect(r);
                return;
            }
        }
        animateHide();
    }

    /**
     * Animate hiding the view.
     */
    private void animateHide() {
        // Scales the view to 0 over 300 ms while an int animator runs alpha from its current value
        // down to 0; code 1 is reported when the set ends.
        final int OUT_ALPHA = 0;
        final int DRAGTOAPPEAR = 1;
        ObjectAnimator pvhX = ObjectAnimator.ofFloat(this, "scaleX", 0);
        ObjectAnimator pvhY = ObjectAnimator.ofFloat(this, "scaleY", 0);
        AnimatorSet bouncer = new AnimatorSet().setDuration(300);
        ValueAnimator pvhAlpha = ValueAnimator.ofInt((int) alpha, OUT_ALPHA);
        pvhAlpha.addUpdateListener(FeedDragUpdateListener.create(this));
        bouncer.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationStartListener != null) {
                    animationStartListener.onDragEnded(DRAGTOAPPEAR);
                }
            }
        });
        bouncer.playTogether(pvhX, pvhY, pvhAlpha);
        bouncer.start();
    }

    /**
     * Animate hiding the view.
     */
    public void restoreDrag() {
        // Starts the hide from a fully opaque alpha of 255, whatever the last drag left.
        alpha = 255;
        animateHide();
    }

    /**
     * Animate the drag back to where it started.
     *
     * @param x current drag x
     * @param y current drag y
     */
    private void animateBack(float x, float y) {
        // Returns the view along the straight line from the release point to touch-down. When y
        // differs it animates y and derives x, else it animates x; when both match nothing runs
        // and onDragEnded is not called.
        final int DRAGTODEFAULT = 0;
        final float startY = touchDownY;
        final float startX = touchDownX;

        if (y != startY) {
            // Animate the drag back to the starting position.
            ValueAnimator animator = ValueAnimator.ofFloat(y, startY);
            animator.addUpdateListener(FeedDragSettleListener.create(this, startX, startY, x, y));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationStarted = false;
                    animating = false;
                    if (animationStartListener != null) {
                        animationStartListener.onDragEnded(DRAGTODEFAULT);
                    }
                }
            });
            animator.setDuration(300);
            animator.start();

        } else if (x != startX) {
            // Animate the drag back horizontally to the starting position.
            ValueAnimator animator = ValueAnimator.ofFloat(x, startX);
            animator.setDuration(300);
            animator.addUpdateListener(FeedDragFlingListener.create(this, startX, startY, x, y));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animationStarted = false;
                    animating = false;
                    if (animationStartListener != null) {
                        animationStartListener.onDragEnded(DRAGTODEFAULT);
                    }
                }
            });

            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Casts the animated value to Integer, so it suits only int animators such as the alpha one in
     * animateHide.
     */
    void onHideFrame(ValueAnimator animation) {
        if (alphaChangeListener != null) {
            alphaChangeListener.onAlphaChanged((Integer) animation.getAnimatedValue(), false);
        }
    }

    /**
     * x is placed on the line through the two points: start (100, 200), release (160, 500),
     * animatedY 350 gives (150 / 300) * 60 + 100 = 130. animateBack builds the vertical animator
     * only when y != startY, so the divisor is nonzero there.
     */
    void onSettleFrame(float startX, float startY, float x, float y, ValueAnimator animation) {
        float animatedY = (Float) animation.getAnimatedValue();
        applyDragTransform((animatedY - startY) / (y - startY) * (x - startX) + startX, animatedY, startX, startY, true);
    }

    /**
     * The mirror of onSettleFrame, deriving y from the animated x; animateBack uses this path only
     * when x != startX.
     */
    void onFlingFrame(float startX, float startY, float x, float y, ValueAnimator animation) {
        float animatedX = (Float) animation.getAnimatedValue();
        applyDragTransform(animatedX, (animatedX - startX) / (x - startX) * (y - startY) + startY, startX, startY, true);
    }

    /**
     * Begins a view "move-to" animation.
     *
     * @param r rectangle to animate to
     */
    public void startMoveToRect(Rect r) {
        // Translation that puts the view's centre on the rect's centre; below KitKat the status
        // bar height is also taken off y.
        targetTranslationX = r.centerX() - getWidth() / 2;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            targetTranslationY = r.centerY() - getHeight() / 2 - StatusBarUtils.getStatusBarHeight(getContext());
        } else {
            targetTranslationY = r.centerY() - getHeight() / 2;
        }

        // Must come before the next two calls, which read viewWidth and viewHeight as the content
        // size.
        getViewWidthAndHeight();

        computeScaleAndClip(r);
        computeClipDirection(r);

        // 300 ms from 0 to 10000; run() then turns the progress into a 0 to 1 fraction.
        scroller.startScroll(0, 0, 10000, 0, 300);
        scheduleNextFrame();
    }

    private void getViewWidthAndHeight() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (photoExitListener != null) {
            viewWidth = (photoExitListener.getSourceWidth() != 0) ? photoExitListener.getSourceWidth() : viewWidth;
            viewHeight = (photoExitListener.getSourceHeight() != 0) ? photoExitListener.getSourceHeight() : viewHeight;
        }
    }

    /**
     * Compares aspect ratios by cross-multiplying. For a 1080x1920 view holding 1000x1000 content,
     * 1080*1000 is not greater than 1920*1000, so expectedH is 1080, clipBounds is (0, 420, 1080,
     * 1500) and targetScale is the larger of r.width()/1080 and r.height()/1080. A zero-size view
     * or an empty rect leaves both values as they were.
     */
    private void computeScaleAndClip(Rect r) {
        int viewW = getWidth();
        int viewH = getHeight();
        if (viewH == 0 || viewW == 0 || r.isEmpty()) {
            return;
        }

        if (viewW * viewHeight > viewH * viewWidth) {
            // The image is relatively narrower than the view, so it fills the view's height.
            int expectedW = viewWidth * viewH / viewHeight;
            targetScale = Math.max(1.0f * r.width() / expectedW, 1.0f * r.height() / viewH);
            clipBounds = new Rect((viewW - expectedW) / 2, 0, (viewW + expectedW) / 2, viewH);
        } else {
            // The image is relatively wider than the view, so it fills the view's width.
            int expectedH = viewHeight * viewW / viewWidth;
            targetScale = Math.max(1.0f * r.width() / viewW, 1.0f * r.height() / expectedH);
            clipBounds = new Rect(0, (viewH - expectedH) / 2, viewW, (viewH + expectedH) / 2);
        }
    }

    /**
     * A taller rect clips the sides and a flatter one clips top and bottom, each inset by
     * clipOffset. For 1000x1000 content and a 200x100 rect, rFactor 100000 is less than vFactor
     * 200000, giving vertical clipping with clipOffset (1080 - 1080 * 100 / 200) / 2 = 270 on
     * 1080x1080 bounds.
     */
    private void computeClipDirection(Rect r) {
        if (r.isEmpty()) {
            return;
        }

        int mViewHeight = viewHeight;
        int mViewWidth = viewWidth;

        int rFactor = r.height() * mViewWidth;
        int vFactor = mViewHeight * r.width();
        if (rFactor == vFactor) {
            // The target rect's aspect ratio matches the image's.
            clipDirection = -1;
            clipping = false;
        } else if (rFactor > vFactor) {
            // The target rect's aspect ratio is narrower than the image's, so we clip horizontally.
            clipDirection = ClipDirection.HORIZONTAL;
            clipping = true;
            clipOffset = (clipBounds.width() - clipBounds.height() * r.width() * 1.0f / r.height()) / 2;
        } else {
            // The target rect's aspect ratio is shorter than the image's, so we clip vertically.
            clipDirection = ClipDirection.VERTICAL;
            clipping = true;
            clipOffset = (clipBounds.height() - clipBounds.width() * r.height() * 1f / r.width()) / 2;
        }
    }

    private float interpolate(float percent, float start, float end) {
        return start + percent * (end - start);
    }

    /**
     * Queues run() on the UI thread, so each frame of the move-to-rect runs one after another.
     */
    private void scheduleNextFrame() {
        post(this);
    }

    public void setEnableMove(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
    }

    public void setEnableDrag(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * On each frame, scale, translation and alpha move from their start values toward the target
     * rect and 0. When the scroller finishes, the view is hidden and code 2 is reported.
     */
    @Override
    public void run() {
        if (scroller.computeScrollOffset()) {
            float percentage = scroller.getCurrX() / 10000.0f;

            float scale = interpolate(percentage, startScale, targetScale);
            setScaleX(scale);
            setScaleY(scale);
            int translationX = (int) interpolate(percentage, startTranslationX, targetTranslationX);
            int translationY = (int) interpolate(percentage, startTranslationY, targetTranslationY);
            setTranslationX(translationX);
            setTranslationY(translationY);
            if (alphaChangeListener != null) {
                int mAlpha = (int) interpolate(percentage, alpha, 0);
                alphaChangeListener.onAlphaChanged(mAlpha, false);
            }

            // The inset grows from 0 to clipOffset; postInvalidate makes onDraw apply it.
            if (clipping) {
                if (clipDirection == ClipDirection.HORIZONTAL) {
                    clipInsetX = (int) interpolate(percentage, 0, clipOffset);
                } else if (clipDirection == ClipDirection.VERTICAL) {
                    clipInsetY = (int) interpolate(percentage, 0, clipOffset);
                }

                postInvalidate();
            }
            scheduleNextFrame();
        } else {
            setVisibility(GONE);

            if (animationStartListener != null) {
                final int MOVETOTHUMB = 2;
                animationStartListener.onDragEnded(MOVETOTHUMB);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clips only on frames where run() set an inset, and clears it after use so a redraw with
        // no new frame draws unclipped.
        if (clipInsetX != 0 || clipInsetY != 0) {
            Rect r = new Rect(clipBounds);
            r.inset(clipInsetX, clipInsetY);
            canvas.clipRect(r);

            // Remove the inset for the next draw.
            clipInsetX = 0;
            clipInsetY = 0;
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending long-press callback from firing on a detached view.
        handler.removeMessages(messageWhat);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any state other than VISIBLE, including the GONE set at the end of run(), cancels a
        // pending long press.
        if (visibility != VISIBLE) {
            handler.removeMessages(messageWhat);
        }
    }
    /**
     * Values for clipDirection; -1 stands for no clipping.
     */
    private static class ClipDirection {
        public static final int HORIZONTAL = 0;
        public static final int VERTICAL = 1;
    }
}
