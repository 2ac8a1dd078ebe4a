/*
 * Bottom share panel built on DialogFragment: a grid of targets from a caller-supplied adapter, an
 * optional preview image, a tappable background and a cancel button. The adapter and image may be
 * set before or after the view exists; they are kept in fields and applied either immediately or
 * in onViewCreated. Each close path other than dismissNow, including back press through
 * CancelAwareDialog, runs animateDismiss, which slides the panel down, fades the background and
 * only then removes the fragment via dismissNow. The cancelled flag set by each path is reported
 * to the DismissListener from onDismiss.
 */
package com.sankuai.android.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sankuai.android.share.util.ScreenUtils;

import java.lang.ref.WeakReference;

/**
 * 基于系统DialogFragment实现的分享面板，支持通过fragment管理生命周期
 */
public class ShareDialog extends DialogFragment {

    public interface DismissListener {
        void onDismissed(DialogInterface dialog, boolean cancelled);
    }

    private Bitmap bitmap;
    private boolean wideImage;
    private DismissListener dismissListener;
    private RecyclerView recyclerView;
    private ImageView imageView;
    private View bgView;
    private View rootView;
    private RecyclerView.Adapter adapter;

    // 是否因点击取消按钮而关闭
    private boolean cancelled;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before onCreateDialog so that getTheme there returns the share
        // theme.
        setStyle(STYLE_NORMAL, R.style.share_ShareDialogTheme);
    }

    @NonNull
    public CancelAwareDialog createDialog(Bundle savedInstanceState) {
        // This listener is kept only in CancelAwareDialog's field, not registered on the dialog,
        // so it runs only from cancel(): a back press or any other cancel becomes an animated
        // close with cancelled true.
        DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelled = true;
                animateDismiss();
            }
        };
        return new CancelAwareDialog(getContext(), getTheme(), mOnDismissListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be set before animateIn, which looks up the panel and background inside
        // it.
        rootView = inflater.inflate(R.layout.share_dialog_fragment, container, false);
        animateIn();
        return rootView;
    }

    public void setImage(Bitmap bitmap, boolean wideImage) {
        this.bitmap = bitmap;
        this.wideImage = wideImage;
        // Before onViewCreated the views are null, so the bitmap is only stored and applied there.
        if (imageView != null && bgView != null) {
            updateImageLayout(bitmap);
        }
    }

    private void updateImageLayout(Bitmap bitmap) {
        if(bitmap == null){
            imageView.setVisibility(View.GONE);
            bgView.setBackground(getResources().getDrawable(R.drawable.share_dialog_bg));
        } else {
            // The cast requires the image's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // Wide images stretch edge to edge at a fixed 120dp height on white; others keep their
            // aspect ratio inside margins and take their height from the weight over the leftover
            // space.
            if (wideImage) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ScreenUtils.dp2px(getContext(), 120.0f);
                layoutParams.weight = 0;
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                bgView.setBackground(new ColorDrawable(getResources().getColor(R.color.white)));
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = 0;
                layoutParams.weight = 1;
                layoutParams.topMargin = ScreenUtils.dp2px(getContext(), 8.0f);
                layoutParams.bottomMargin = ScreenUtils.dp2px(getContext(), 10.0f);
                layoutParams.leftMargin = ScreenUtils.dp2px(getContext(), 8.0f);
                layoutParams.rightMargin = ScreenUtils.dp2px(getContext(), 8.0f);
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                bgView.setBackground(getResources().getDrawable(R.drawable.share_dialog_bg));
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.share_recycle);
        // Five columns: for example seven targets fill one row of five and a second row of two.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        if(adapter != null) {
            recyclerView.setAdapter(adapter);
        }
        imageView = (ImageView) view.findViewById(R.id.share_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 吞掉图片点击事件，避免点击图片区域触发对话框关闭
            }
        });
        bgView = view.findViewById(R.id.share_bg_view);
        // Only a non-null bitmap is applied here; otherwise the layout's default visibility
        // stands.
        if(bitmap != null) {
            updateImageLayout(bitmap);
        }
        // Tapping the background or cancel goes through the overridden dismissAllowingStateLoss,
        // so both close as a cancel with animation.
        view.findViewById(R.id.share_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        // 交给sdkmanager处理，回调时关闭面板
        view.post(new SdkCheckTask(this));
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener sees the flag before the base class finishes dismissal; cancelled is false
        // unless a cancel path set it.
        if(dismissListener != null) {
            dismissListener.onDismissed(dialog, cancelled);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Overridden so this cancel path also animates; dismiss() and dismissWithoutCancel do the
        // same with cancelled false.
        cancelled = true;
        animateDismiss();
    }

    /**
     * dismiss, but don't treat this as a 'cancel' event.
     */
    public void dismissWithoutCancel() {
        cancelled = false;
        animateDismiss();
    }

    /**
     * dismiss immediately without animation
     */
    public void dismissNow() {
        // Calls the base class directly: animateDismiss ends here, so calling the overridden
        // dismissAllowingStateLoss would start the animation again and never close.
        super.dismissAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        cancelled = false;
        animateDismiss();
    }

    private static class CancelAwareDialog extends Dialog {

        private OnDismissListener onDismissListener;

        CancelAwareDialog(@NonNull Context context, @StyleRes int themeResId, OnDismissListener onDismissListener) {
            super(context, themeResId);
            this.onDismissListener = onDismissListener;
        }

        @Override
        public void cancel() {
            // 统一按照onDismiss处理
            if (onDismissListener != null) {
                onDismissListener.onDismiss(this);
            } else {
                super.cancel();
            }
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter){
        this.adapter = adapter;
        // Like setImage, applied now only if onViewCreated has already found the RecyclerView.
        if(recyclerView != null){
            recyclerView.setAdapter(adapter);
        }
    }

    public void animateIn() {
        // Slides the panel from one own-height below its place up into it over 200 ms,
        // decelerating, while the background fades in; fill-after holds the end state.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
        View layout = rootView.findViewById(R.id.share_layout);
        layout.startAnimation(animation);

        Animation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(200);
        alpha.setFillAfter(true);
        alpha.setFillEnabled(true);
        rootView.findViewById(R.id.share_bg).startAnimation(alpha);
    }

    public void animateDismiss() {
        // Needs rootView, so it only works after onCreateView; each animated close path reaches
        // here rather than removing the fragment at once.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        View layout = rootView.findViewById(R.id.share_layout);
        layout.startAnimation(animation);
        // Only the slide has a listener, and both animations last 200 ms, so the fragment is
        // removed when the slide ends; attaching it right after startAnimation on the same thread
        // still precedes the first animated frame.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissNow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(200);
        alpha.setFillAfter(true);
        alpha.setFillEnabled(true);
        rootView.findViewById(R.id.share_bg).startAnimation(alpha);
    }

    private static class SdkCheckTask implements Runnable {

        /**
         * Weak so the posted runnable does not keep a closed fragment alive.
         */
        private final WeakReference<DialogFragment> fragmentRef;

        private SdkCheckTask(DialogFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            DialogFragment fragment = fragmentRef.get();
            // Skips the check if the fragment is gone or no longer attached to an activity.
            if(fragment == null || fragment.isDetached() || fragment.getActivity() == null) {
                return;
            }

            com.meituan.android.sdkmanager.SdkManager.Callback callback = new com.meituan.android.sdkmanager.SdkManager.Callback() {
                @Override
                protected void onResult(String tip) {
                    DialogFragment fragment = fragmentRef.get();
                    if(fragment != null && fragment.getActivity() != null){
                        // Typed as DialogFragment but dispatches to ShareDialog.dismiss, so the
                        // panel closes animated with cancelled false; the tip string is not used.
                        fragment.dismiss();
                    }
                }
            };
            // The check is given the activity, a fixed name and version string, and the callback
            // above.
            com.meituan.android.sdkmanager.SdkManager.getInstance("share-sdk").check(fragment.getActivity(), "4.0.0.7", callback);
        }
    }

}
