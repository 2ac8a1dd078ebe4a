/*
 * Draws a looping colour-gradient bar, used as a thin loading indicator inside a LinearLayout,
 * that slides horizontally and then shrinks and fades out when told to finish. The view is twice
 * the screen width wide and holds two identical gradient halves. A repeating scroll animator
 * shifts its content across one screen width each second. Callers must call initAnimators once the
 * view has LinearLayout layout params and before start, then start to show the bar. markFinishing
 * lets the current scroll cycle end before the fade, while hide and stopAnimation end it at once.
 */
package com.sankuai.xm.imui.common.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sankuai.xm.imui.common.util.DisplayUtils;

public class LoadingCursorView extends View {

    /**
     * The first and last colours match, so the two gradient halves meet without a visible seam as
     * the bar scrolls.
     */
    private int[] gradientColors = new int[]{
            Color.parseColor("#71A7FF"),
            Color.parseColor("#4FE7FF"),
            Color.parseColor("#5BFF91"),
            Color.parseColor("#71A7FF")
    };
    private float[] gradientStops = new float[]{
        0.0f, 0.33f, 0.66f, 1.0f
    };

    private Paint paint;

    private LinearGradient leftGradient;
    private LinearGradient rightGradient;

    /**
     * One screen width in pixels: both the scroll distance and the boundary between the two
     * gradient halves.
     */
    private int cursorWidth = -1;

    private ValueAnimator scrollAnimator;
    private ValueAnimator fadeAnimator;

    /**
     * Set by markFinishing and read at each scroll repeat to decide whether to start the fade.
     */
    private boolean finishing = false;

    public LoadingCursorView(Context context) {
        this(context, null);
    }

    public LoadingCursorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingCursorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        cursorWidth = DisplayUtils.getScreenWidth(getContext());
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void stopAnimation() {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
    }

    public void start() {
        finishing = false;
        // Restarting mid-fade cancels the fade and restores the 4 dp height and full alpha below,
        // so start can be called again after finishing.
        if (fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        this.setVisibility(VISIBLE);
        if (!scrollAnimator.isRunning()) {
            scrollAnimator.start();
        }
        // Assumes the parent is a LinearLayout; any other params type fails the cast.
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) getLayoutParams());
        layoutParams.height = DisplayUtils.dp2px(getContext(), 4.0f);
        this.setAlpha(1);
        this.setLayoutParams(layoutParams);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    public void markFinishing() {
        finishing = true;
    }

    public void initAnimators() {
        final LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) getLayoutParams());
        cursorWidth = DisplayUtils.getScreenWidth(getContext());
        // Values run from 0 to the screen width once per second, repeating forever.
        scrollAnimator = ValueAnimator.ofInt(0, cursorWidth);
        scrollAnimator.setDuration(1000L);
        scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The scroll offset falls from cursorWidth to 0 as value rises, so the content
                // moves right; e.g. on a 1080 px screen a value of 270 scrolls to 810.
                LoadingCursorView.this.scrollTo(cursorWidth - value, (int) getY());
            }
        });
        scrollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                LoadingCursorView.this.scrollTo(0, (int) getY());
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Finishing waits for a full scroll cycle to complete, so the fade begins at a
                // loop boundary.
                if (finishing) {
                    fadeAnimator.start();
                }
            }
        });

        fadeAnimator = ValueAnimator.ofFloat(1, 0);
        fadeAnimator.setDuration(500);
        // One repeat is allowed only so that onAnimationRepeat fires after the first 500 ms pass;
        // that callback then stops everything, so the second pass never plays.
        fadeAnimator.setRepeatCount(1);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float radio = (Float) animation.getAnimatedValue();
                // The current height is multiplied by the fraction on each frame, so the reduction
                // compounds from frame to frame rather than scaling from the 4 dp start.
                layoutParams.height = (int) ((layoutParams.height * radio));
                LoadingCursorView.this.setLayoutParams(layoutParams);
                // Alpha goes from 1 down to 0.5 as radio falls from 1 to 0.
                LoadingCursorView.this.setAlpha(radio * 0.5f + 0.5f);
            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                fadeAnimator.cancel();
                scrollAnimator.cancel();
                hide();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is forced to two screen widths so one gradient copy sits on each side of
        // cursorWidth, and a scroll of up to one width always shows gradient.
        setMeasuredDimension(cursorWidth * 2, heightMeasureSpec);

        // The gradients depend on the view's bounds, so they are rebuilt at every measure.
        createGradients();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setShader(leftGradient);
        // The left half spans up to cursorWidth and the right half from cursorWidth to getRight(),
        // each painted with its own gradient copy.
        canvas.drawRect(getLeft(), getTop(), cursorWidth, getBottom(), paint);
        paint.setShader(rightGradient);
        canvas.drawRect(cursorWidth, getTop(), getRight(), getBottom(), paint);
    }

    private void createGradients() {
        leftGradient = new LinearGradient(getLeft(), getTop(), cursorWidth, getBottom(), gradientColors, gradientStops, Shader.TileMode.CLAMP);
        rightGradient = new LinearGradient(cursorWidth, getTop(), getRight(), getBottom(), gradientColors, gradientStops, Shader.TileMode.CLAMP);
    }
}
