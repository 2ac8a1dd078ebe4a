/*
 * Base for dialogs that slide up from the bottom over a dimmed overlay. onCreateView inflates a
 * fixed frame, adds the view from createContent to its content container and plays a slide-in with
 * a fade-in. onViewCreated colors the overlay and makes clicks on it close the dialog. A back
 * cancel, an overlay click or a direct call all go through dismissWithAnimation, which plays the
 * reverse animations and removes the fragment only when the slide ends. The dismissing flag stops
 * a second request from starting another exit while one is running.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.meituan.passport.R;

/**
 * 从底部弹出的DialogFragment的基类
 *
 */

public abstract class BottomDialogFragment extends DialogFragment {

    /**
     * Set in onCreateView; the enter and exit animations use these views, so the view must exist
     * before dismissWithAnimation runs.
     */
    private View rootView;
    private ViewGroup contentView;
    /**
     * True from the start of the exit animation until finishDismiss runs.
     */
    private boolean dismissing = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must come before the dialog is built, because createDialog reads the theme
        // through getTheme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PassportDialogFragment);
    }

    @NonNull
    public DismissListenerDialog createDialog(Bundle savedInstanceState) {
        // A cancel of the dialog, such as from the back key, is routed here instead of closing at
        // once, so the dialog animates out first.
        final DialogInterface.OnDismissListener listener = this::onDialogDismiss;
        return new DismissListenerDialog(getContext(), getTheme(), listener);
    }

    void onDialogDismiss(DialogInterface dialog) {
        dismissWithAnimation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.passport_fragment_dialog_bottom, container, false);
        contentView = (ViewGroup) rootView.findViewById(R.id.passport_more_other_layout);
        // The subclass view goes inside the container that slides, so it moves with the enter and
        // exit animations.
        contentView.addView(createContent(inflater, contentView));

        startEnterAnimation();
        return rootView;
    }

    @ColorInt
    protected int getOverlayColor() {
        // Semi-transparent black behind the content; subclasses may return another color.
        return Color.parseColor("#66000000");
    }


    /**
     * 从屏幕底部弹出内容
     */
    private void startEnterAnimation() {
        // Moves the content from one full own height below its resting place up to it in 200 ms,
        // decelerating. Fill-after keeps it at the end position.
        final TranslateAnimation inAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        inAnim.setDuration(200);
        inAnim.setFillAfter(true);
        inAnim.setFillEnabled(true);
        inAnim.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
        contentView.startAnimation(inAnim);
        final AlphaAnimation alpheAnim = new AlphaAnimation(0, 1);
        alpheAnim.setDuration(200);
        alpheAnim.setFillAfter(true);
        alpheAnim.setFillEnabled(true);
        // The overlay fades in over the same 200 ms as the slide.
        rootView.findViewById(R.id.passport_more_other_bg).startAnimation(alpheAnim);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The overlay color is set on the root, behind the animated overlay view.
        rootView.setBackgroundColor(getOverlayColor());
        view.findViewById(R.id.passport_more_other_bg).setOnClickListener(this::onOverlayClick);
    }

    /**
     * 点击了透明背景，向底部收缩
     */
    void onOverlayClick(View v) {
        dismissWithAnimation();
    }

    /**
     * 在Dismiss前插入逻辑
     */
    @CallSuper
    protected void onBeforeDismiss() {

    }

    /**
     * 执行真正的dismiss操作
     */
    @CallSuper
    protected void finishDismiss() {
        // Removes the fragment even after state save, then clears the flag so a later dismiss can
        // animate again.
        super.dismissAllowingStateLoss();
        dismissing = false;
    }

    /**
     * 播放一个动画，然后dismiss对话框
     */
    public void dismissWithAnimation() {
        // This hook runs on every call, even while an exit is already running.
        onBeforeDismiss();
        if (!dismissing) {
            dismissing = true;
            // This is the enter slide reversed: from the resting place down by its own height.
            final TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            outAnim.setDuration(200);
            outAnim.setFillAfter(true);
            outAnim.setFillEnabled(true);
            contentView.startAnimation(outAnim);
            // Removal waits for the end of the slide, so the content is seen leaving before the
            // fragment goes.
            outAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    finishDismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            final AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setDuration(200);
            alphaAnim.setFillAfter(true);
            alphaAnim.setFillEnabled(true);
            rootView.findViewById(R.id.passport_more_other_bg).startAnimation(alphaAnim);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Same fallback as the alert base: if the normal show throws, the fragment is added
            // with a commit that allows state loss.
            super.show(manager, tag);
        } catch (Exception e) {
            final FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 填充Dialog的内容
     */
    protected abstract View createContent(LayoutInflater inflater, ViewGroup container);

    /**
     * A dialog whose cancel hands control to the fragment's listener instead of cancelling at
     * once, so the fragment can animate first. With a null listener it cancels as usual.
     */
    private static class DismissListenerDialog extends Dialog {


        private DialogInterface.OnDismissListener dismissListener;

        DismissListenerDialog(@NonNull Context context, @StyleRes int themeResId, DialogInterface.OnDismissListener dismissListener) {
            super(context, themeResId);
            this.dismissListener = dismissListener;
        }

        @Override
        public void cancel() {
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            } else {
                super.cancel();
            }
        }
    }
}
