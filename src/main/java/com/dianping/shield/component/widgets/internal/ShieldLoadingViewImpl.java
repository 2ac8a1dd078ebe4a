package com.dianping.shield.component.widgets.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dianping.shield.component.utils.LoadingViewConfig;
import com.dianping.shield.component.utils.UtilsHolder;

/**
 * The default loading indicator: the configured drawable, turned by the configured animation
 * while loading.
 */
public class ShieldLoadingViewImpl extends ShieldLoadingView {
    private final ImageView imageView;
    private final LoadingViewConfig config;

    public ShieldLoadingViewImpl(Context context) {
        super(context);
        config = UtilsHolder.INSTANCE.getFactory().createConfig();
        imageView = new ImageView(context);
        imageView.setImageResource(config.getLoadingDrawable());
        addView(imageView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setMinimumHeight((int) (config.getMinHeight() * getResources().getDisplayMetrics().density));
    }

    @Override
    public void startLoading() {
        imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), config.getLoadingAnimation()));
    }

    @Override
    public void stopLoading() {
        imageView.clearAnimation();
    }
}
