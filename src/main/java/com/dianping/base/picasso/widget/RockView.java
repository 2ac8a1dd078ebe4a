/*
 * A tap-driven icon view: update() rocks the normal icon, swaps it for a checked icon that fades
 * in while a small dot grows and shrinks, and a second update() fades the checked icon out back to
 * normal. mState drives everything: onDraw picks the drawable from it, isAnimating() reads it to
 * refuse new taps, and animator listeners advance it. ObjectAnimators change the angle, alpha and
 * dot radius through the public setters, and each setter invalidates to repaint. cancelAnim() and
 * setState() stop playback, and mAnimCanceled keeps end listeners from overwriting the state that
 * the cancel listeners restored.
 */
package com.dianping.base.picasso.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.base.picasso.R;
import com.dianping.util.ViewUtils;

/**
 * 点一下摇一下的View
 */
public final class RockView extends View {

    /**
     * Default icon edge in dp, used when the rockDrawableSize attribute is absent.
     */
    public static final int DRAWABLE_SIZE_DP = 17;

    private static final String TAG = "RockView";

    /**
     * 抖动动画单段的时间
     */
    private static final int DURATION_PER_STAGE_MS = 150;

    /**
     * 水滴的最大半径
     */
    private int MAX_DOT_RADIUS_PX;

    /**
     * 抖动中的最大角度
     */
    private static final int MAX_ROTATION_DEGREE = 21;

    /**
     * Despite its name, this paint only fills the dot circle in onDraw.
     */
    private TextPaint mTextPaint;

    private Drawable mNormalDrawable;
    private Drawable mCheckedDrawable;
    private Drawable mDisabledDrawable;
    /**
     * Chosen in onDraw from mState; CANCELING has no case there, so during the fade-out it keeps
     * the checked icon from the previous frame.
     */
    private Drawable mShownDrawable;
    private float mDrawableSize = 0;
    /**
     * Animated angle in degrees; onDraw rotates by its negative around the icon's bottom-left
     * corner.
     */
    private int mDrawableDegree = 0;
    private int mDrawableAlpha = 255;
    private int mTextColor = Color.RED;
    private float mTextSize = 0;

    /**
     * Dot centre in px from the view's top-left corner; padding and icon rotation do not move it.
     */
    private int mXOffset4dot, mYOffset4dot;// 小红点相对于控件左上角的偏移

    /**
     * Current animated dot radius; the dot is drawn only while this is above zero.
     */
    private int mDotRadius4anim = 0;

    private int mPaddingLeft = 0;
    private int mPaddingTop = 0;
    private int mPaddingRight = 0;
    private int mPaddingBottom = 0;

    private boolean mShowDot = true; // 总开关，false的话，永不显示红点
    private boolean mShowGrayBg = false;// 是否显示灰色的调试背景

    /** 控件状态 */
    private enum DrawableState {

        /** 正常状态，还没有被"抖"过 */
        NORMAL,

        /** 在处于正常状态时点击了它，开始抖，还没抖完 */
        CHECKING_NORMAL,

        /** 抖完后更换成“已抖”状态，红点开始消失，但是还没消失完 */
        CHECKING_CHECKED,

        /** 红点已消失完毕，处于“已抖”状态 */
        CHECKED,

        /** 正在撤销 */
        CANCELING,

        /** 不可点击 */
        DISABLED
    }

    /**
     * Only update(), setState() and animator listeners change this; onDraw and isAnimating() read
     * it.
     */
    private DrawableState mState = DrawableState.NORMAL;

    private int mDurationUnitMs = DURATION_PER_STAGE_MS;

    private AnimatorSet mCheckAnim = null;
    private ObjectAnimator mUncheckAnim = null;
    /**
     * Set by cancel listeners so that the end callbacks that follow a cancel leave the restored
     * state alone; update() clears it before each new run.
     */
    private boolean mAnimCanceled = false;

    public RockView(Context context) {
        super(context);
        init(null, 0);
    }

    public RockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * 1. 获取自定义的样式属性 2. 初始化图片
     */
    private void init(AttributeSet attrs, int defStyle) {

        // Fallback dot radius, used when rockDotRadius is not set.
        int defaultDotRadius = ViewUtils.dip2px(getContext(), 1.5f);

        TypedArray atys = getContext().obtainStyledAttributes(attrs,
                R.styleable.RockView, defStyle, 0);

        // Each drawable falls back to a bundled icon; setCallback lets the drawable's own
        // invalidations repaint this view.
        mNormalDrawable = (atys
                .hasValue(R.styleable.RockView_rockNormalDrawable)) ? atys
                .getDrawable(R.styleable.RockView_rockNormalDrawable) : getContext().getResources()
                .getDrawable(R.drawable.icon_feed_like_btn_normal);
        mNormalDrawable.setCallback(this);

        mCheckedDrawable = (atys
                .hasValue(R.styleable.RockView_rockCheckedDrawable)) ? atys
                .getDrawable(R.styleable.RockView_rockCheckedDrawable) : getContext()
                .getResources().getDrawable(R.drawable.icon_feed_like_btn_checked);
        mCheckedDrawable.setCallback(this);

        mDisabledDrawable = (atys
                .hasValue(R.styleable.RockView_rockDisabledDrawable)) ? atys
                .getDrawable(R.styleable.RockView_rockDisabledDrawable) : getContext()
                .getResources().getDrawable(R.drawable.icon_feed_like_btn_disabled);
        mDisabledDrawable.setCallback(this);

        // The normal icon shows until the first onDraw picks one from mState.
        mShownDrawable = mNormalDrawable;

        mDrawableSize = atys.getDimension(R.styleable.RockView_rockDrawableSize,
                ViewUtils.dip2px(getContext(), DRAWABLE_SIZE_DP));

        mShowDot = atys.getBoolean(R.styleable.RockView_rockShowDot, true);
        mShowGrayBg = atys.getBoolean(R.styleable.RockView_rockEnableDebug, false);

        // Read once here; the dot animator copies it only when update() builds the check
        // animation.
        MAX_DOT_RADIUS_PX = (int) atys.getDimension(R.styleable.RockView_rockDotRadius,
                defaultDotRadius);

        mXOffset4dot = (int) atys.getDimension(R.styleable.RockView_rockDotOffsetX, 0);
        mYOffset4dot = (int) atys.getDimension(R.styleable.RockView_rockDotOffsetY, 0);

        atys.recycle(); // XML处理完成

        // Padding is read again in onMeasure and onDraw, so later padding changes are honoured.
        mPaddingLeft = getPaddingLeft();
        mPaddingTop = getPaddingTop();
        mPaddingRight = getPaddingRight();
        mPaddingBottom = getPaddingBottom();

        // 初始化红点的画笔
        mTextColor = Color.parseColor("#FFFF6633");
        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);

        if (mShowGrayBg) { // 设置灰色背景
            setBackgroundColor(Color.parseColor("#19000000"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 尺寸为图标大小加上内边距
        mPaddingLeft = getPaddingLeft();
        mPaddingTop = getPaddingTop();
        mPaddingRight = getPaddingRight();
        mPaddingBottom = getPaddingBottom();
        // The measure specs are ignored; for example a 34px icon with 4px padding on every side
        // measures 42 by 42.
        final int w = (int) (mPaddingLeft + mDrawableSize + mPaddingRight);
        final int h = (int) (mPaddingTop + mDrawableSize + mPaddingBottom);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaddingLeft = getPaddingLeft();
        mPaddingTop = getPaddingTop();
        mPaddingRight = getPaddingRight();
        mPaddingBottom = getPaddingBottom();

        // Normal and checked icons each cover a steady state and its matching CHECKING state, so
        // the swap happens when the state changes mid-animation.
        switch (mState) {
            case NORMAL:
            case CHECKING_NORMAL:
                mShownDrawable = mNormalDrawable;
                break;
            case CHECKED:
            case CHECKING_CHECKED:
                mShownDrawable = mCheckedDrawable;
                break;
            case DISABLED:
                mShownDrawable = mDisabledDrawable;
                break;
        }

        // Rotates about the bottom-left of the icon area so the icon rocks on that corner; the
        // matching rotate below undoes it.
        canvas.rotate(-mDrawableDegree, mPaddingLeft, getHeight() - mPaddingBottom);
        {
            // mutate() keeps this alpha change off other drawables that share the same resource
            // state.
            mShownDrawable.mutate().setAlpha(mDrawableAlpha);
            mShownDrawable.setBounds(mPaddingLeft, mPaddingTop, (int) (mPaddingLeft + mDrawableSize),
                    (int) (mPaddingTop + mDrawableSize));
            mShownDrawable.draw(canvas);
        }
        // Restores the canvas so the dot below is drawn unrotated.
        canvas.rotate(mDrawableDegree, mPaddingLeft, getHeight() - mPaddingBottom);

        // 绘制动画中的红点
        if (mShowDot && mDotRadius4anim > 0) {
            // The circle is centred at the configured offset, with no padding added.
            canvas.drawCircle(mXOffset4dot, mYOffset4dot, mDotRadius4anim, mTextPaint);
        }
    }

    /**
     * 点击了“抖一下”
     */
    public void update() {

        // A disabled view ignores taps; no shown code sets the DISABLED state.
        if (mState == DrawableState.DISABLED) {
            return;
        }

        // 如果正在播放动画，直接返回，不接受操作
        if (isAnimating()) {
            return;
        } else {
            // A new run starts, so any earlier cancel must no longer block the end listeners.
            mAnimCanceled = false;
        }

        if (mState == DrawableState.NORMAL) {

            /******************************** 抖 ********************************/
            // 先转到最大角度，再转回并淡入已抖图标，同时红点放大后消失
            mState = DrawableState.CHECKING_NORMAL;
            mCheckAnim = new AnimatorSet();
            // The property name is resolved to setNormalDrawableDegree by reflection, so renaming
            // that setter silently stops this animation.
            final ObjectAnimator normalDrRotation = ObjectAnimator.ofInt(this,
                    "normalDrawableDegree", 0, MAX_ROTATION_DEGREE);
            normalDrRotation.setDuration(mDurationUnitMs);
            normalDrRotation.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator arg0) {
                    super.onAnimationEnd(arg0);
                    // Entering CHECKING_CHECKED here makes onDraw switch to the checked icon just
                    // as the rotation back and the fade-in begin.
                    if (!mAnimCanceled) {
                        normalDrRotation.removeAllListeners();
                        mState = DrawableState.CHECKING_CHECKED;
                    }
                }
            });

            ObjectAnimator normalDrRotationBack = ObjectAnimator.ofInt(this,
                    "normalDrawableDegree", MAX_ROTATION_DEGREE, 0);
            normalDrRotationBack.setDuration(mDurationUnitMs);

            // Starts at zero, so the checked icon fades in from fully transparent.
            ObjectAnimator alphaAnim = ObjectAnimator.ofInt(this, "drawableAlpha", 0, 255);
            alphaAnim.setDuration(mDurationUnitMs);

            // Runs for two units, 0 up to the maximum and back to 0, spanning the whole second
            // phase.
            ObjectAnimator dotAnim = ObjectAnimator.ofInt(this, "dotRadius4anim", 0,
                    MAX_DOT_RADIUS_PX, 0);
            dotAnim.setDuration(mDurationUnitMs + mDurationUnitMs);

            AnimatorSet as0 = new AnimatorSet();
            // Without the dot, its animator is left out, so the radius stays zero.
            as0.playTogether(mShowDot ? new Animator[] {
                    normalDrRotationBack, alphaAnim, dotAnim
            } : new Animator[] {
                    normalDrRotationBack, alphaAnim
            });

            // A cancel anywhere in the sequence returns the view to a plain, unrotated, opaque
            // normal icon with no dot.
            mCheckAnim.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    mAnimCanceled = true;
                    mCheckAnim.removeAllListeners();
                    mState = DrawableState.NORMAL;
                    mDotRadius4anim = 0;
                    mDrawableAlpha = 255;
                    mDrawableDegree = 0;
                    invalidate();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!mAnimCanceled) {
                        mCheckAnim.removeAllListeners();
                        mState = DrawableState.CHECKED;
                    }
                }
            });
            // With the default 150ms unit: rotate out over 0 to 150ms, then rotate back and fade
            // in over 150 to 300ms while the dot runs over 150 to 450ms, so the set ends and
            // CHECKED is set at about 450ms.
            mCheckAnim.playSequentially(normalDrRotation, as0);
            mCheckAnim.start();
        } else if (mState == DrawableState.CHECKED) {

            /******************************** 撤 ********************************/
            mState = DrawableState.CANCELING;

            // Fades the checked icon out over three units, 450ms by default.
            mUncheckAnim = ObjectAnimator.ofInt(this, "drawableAlpha", 255, 0);
            mUncheckAnim.setDuration(mDurationUnitMs + mDurationUnitMs + mDurationUnitMs);

            mUncheckAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(android.animation.Animator animation) {
                    super.onAnimationCancel(animation);
                    mUncheckAnim.removeAllListeners();
                    mAnimCanceled = true;
                    // A cancelled fade-out leaves the icon checked and fully opaque again.
                    mState = DrawableState.CHECKED;
                    mDrawableAlpha = 255;
                    invalidate();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!mAnimCanceled) {
                        mUncheckAnim.removeAllListeners();
                        mState = DrawableState.NORMAL;
                        // Resetting alpha means the normal icon reappears at full opacity once
                        // NORMAL is set.
                        mDrawableAlpha = 255;
                    }
                };
            });
            mUncheckAnim.start();
        }
    }

    /**
     * True for every state between a tap and its animation's end or cancel.
     */
    public boolean isAnimating() {
        return mState == DrawableState.CHECKING_NORMAL
                || mState == DrawableState.CHECKING_CHECKED
                || mState == DrawableState.CANCELING;
    }

    /**
     * Both animators are cancelled because only one of them is active at a time; their cancel
     * listeners reset the state and the drawn values.
     */
    public void cancelAnim() {
        if (isAnimating()) {
            if (mCheckAnim != null) {
                mCheckAnim.cancel();
            }
            if (mUncheckAnim != null) {
                mUncheckAnim.cancel();
            }
        }
    }

    /**
     * The three setters below are the animation targets; each stores the value and repaints.
     */
    public void setNormalDrawableDegree(int normalDrawableDegree) {
        mDrawableDegree = normalDrawableDegree;
        invalidate();
    }

    public void setDrawableAlpha(int drawableAlpha) {
        mDrawableAlpha = drawableAlpha;
        invalidate();
    }

    public void setDotRadius4anim(int radius) {
        this.mDotRadius4anim = radius;
        invalidate();
    }

    /**
     * The new icons are not given this view as callback; onDraw picks them up on its next pass.
     */
    public void setDrawables(int resIdNormal, int resIdChecked, int resIdDisabled) {

        mNormalDrawable = getContext().getResources().getDrawable(resIdNormal);
        mCheckedDrawable = getContext().getResources().getDrawable(resIdChecked);
        mDisabledDrawable = getContext().getResources().getDrawable(resIdDisabled);

        requestLayout();
    }

    public void setDrawables(Drawable drawableNormal, Drawable drawableChecked,
            Drawable drawableDisabled) {

        mNormalDrawable = drawableNormal;
        mCheckedDrawable = drawableChecked;
        mDisabledDrawable = drawableDisabled;

        requestLayout();
    }

    public void setDrawableSize(float size) {
        mDrawableSize = size;
        requestLayout();
    }

    /**
     * No repaint here; the flag is read by onDraw and when update() builds the check animation.
     */
    public void showDot(boolean show) {
        mShowDot = show;
    }

    /**
     * 直接设置当前的选中状态，取消所有正在播放的动画
     * 
     * @param checked
     */
    public void setState(boolean checked) {
        // The cancel listeners first restore a state, and the next line then overrides it with the
        // requested one.
        cancelAnim();
        mState = (checked) ? DrawableState.CHECKED : DrawableState.NORMAL;
        invalidate();
    }

    /**
     * Takes effect at the next update(), since durations are copied when the animators are built.
     */
    public void setDurationUnit(int ms) {
        mDurationUnitMs = ms;
    }

    /**
     * Like the px variant, this changes only the dot of the next check animation.
     */
    public void setDotRadiusInDp(int dp) {
        MAX_DOT_RADIUS_PX = ViewUtils.dip2px(getContext(), dp);
    }

    public void setDotRadiusInPx(int px) {
        MAX_DOT_RADIUS_PX = px;
    }

    /**
     * 小红点相对于控件左上角的偏移
     * 
     * @param xDp X坐标（dp）
     * @param yDp Y坐标（dp）
     */
    public void setDotOffsetInDp(int xDp, int yDp) {
        mXOffset4dot = ViewUtils.dip2px(getContext(), xDp);
        mYOffset4dot = ViewUtils.dip2px(getContext(), yDp);
    }

    /**
     * 小红点相对于控件左上角的偏移
     * 
     * @param xPx X坐标（px）
     * @param yPx Y坐标（px）
     */
    public void setDotOffsetInPx(int xPx, int yPx) {
        mXOffset4dot = xPx;
        mYOffset4dot = yPx;
    }

    /**
     * 是否展示灰色的背景
     * 
     * @param enable
     */
    public void setEnableDebug(boolean enable) {
        // Passing false only stores the flag and leaves any background already set.
        mShowGrayBg = enable;
        if (mShowGrayBg) {
            setBackgroundColor(Color.parseColor("#19000000"));
        }
    }
}
