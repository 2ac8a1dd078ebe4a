/*
 * Network image view that adds analytics to BaseImageView: it implements GAView by handing the GA
 * name, user info and event data to a GADelegate, and it sends a click event ahead of each click
 * when a listener has been set. Its configuration comes as two parallel sets of methods. The
 * BaseImageView setter overrides return BaseImageView, and the with, load, show and as methods
 * return this class for chaining. Both sets end in the same BaseImageView implementation.
 * Image-load monitoring builds SchemeReport tasks.
 */
package com.dianping.imagemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dianping.imagemanager.utils.ImageProcessor;
import com.dianping.imagemanager.utils.LoadChangeListener;
import com.dianping.imagemanager.utils.ProgressCallback;
import com.dianping.imagemanager.utils.monitor.MonitorParams;
import com.dianping.imagemanager.utils.monitor.PhotoReportTask;
import com.dianping.imagemanager.utils.monitor.SchemeReport;
import com.dianping.judas.GADelegate;
import com.dianping.judas.interfaces.GAView;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.GAUserInfo;
import com.meituan.android.common.statistics.entity.EventInfo;
import com.meituan.android.common.statistics.entity.EventName;

/**
 * 网络图片专用载体
 */

public class DPNetworkImageView extends BaseImageView implements GAView {
    /**
     * Public, and passed to the GADelegate below at construction, so it is the user info that
     * delegate was built with.
     */
    public GAUserInfo userInfo = new GAUserInfo();
    private View.OnClickListener clickListener;
    /**
     * Like userInfo, this is assigned only after the BaseImageView constructor returns, so it is
     * null while that constructor runs.
     */
    private GADelegate judas = new GADelegate(this, userInfo);

    /**
     * Each BaseImageView setter here forwards to its fluent counterpart, which calls the
     * superclass setter directly; going through super is what stops the pair from calling each
     * other endlessly.
     */
    @Override
    public BaseImageView enableProgressPrint(boolean b) {
        return showProgress(b);
    }

    @Override
    public BaseImageView setBorderStrokeColor(int borderStrokeColor) {
        return withBorderColor(borderStrokeColor);
    }

    @Override
    public BaseImageView setBorderStrokeWidth(float borderStrokeWidth) {
        return withBorderWidth(borderStrokeWidth);
    }

    @Override
    public BaseImageView setBorderStrokeWidth(int borderStrokeColor, float borderStrokeWidth) {
        // The two-argument form passes color first and width second, matching withBorderWidth(int,
        // float).
        return withBorderWidth(borderStrokeColor, borderStrokeWidth);
    }

    @Override
    public BaseImageView setCornerRadius(float allBlurRadius) {
        return withCornerRadius(allBlurRadius);
    }

    @Override
    public BaseImageView setCornerRadius(float radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        // The four corner flags keep their order through both hops: top left, top right, bottom
        // right, bottom left.
        return withCornerRadius(radius, topLeft, topRight, bottomRight, bottomLeft);
    }

    @Override
    public BaseImageView setCornerRadius(int borderStrokeColor, float allBlurRadius) {
        return withCornerRadius(borderStrokeColor, allBlurRadius);
    }

    @Override
    public BaseImageView setCornerRadius(int borderStrokeColor, float radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        return withCornerRadius(borderStrokeColor, radius, topLeft, topRight, bottomRight, bottomLeft);
    }

    @Override
    public BaseImageView setFadeInDisplayEnabled(boolean fadeInDisplayEnabled) {
        // The fade-in switch and the fade-in duration are set separately; withFadeIn and
        // withFadeInDuration each reach only their own superclass setter.
        return withFadeIn(fadeInDisplayEnabled);
    }

    @Override
    public BaseImageView setFadeInDuration(int fadeInDuration) {
        return withFadeInDuration(fadeInDuration);
    }

    @Override
    public BaseImageView setForceDownload(boolean forceDownload) {
        return withForceDownload(forceDownload);
    }

    @Override
    public BaseImageView setImage(String imagePath) {
        // A subclass that overrides loadImage also changes setImage, but overriding setImage
        // leaves loadImage alone, since loadImage calls the BaseImageView version directly.
        return loadImage(imagePath);
    }

    @Override
    public BaseImageView setImage(String imagePath, int resId) {
        // resId is handed on as the PHid of loadImage, ending in BaseImageView.setImage(String,
        // int).
        return loadImage(imagePath, resId);
    }

    @Override
    public BaseImageView setImage(String imagePath, ImageLoadOption option) {
        return loadImage(imagePath, option);
    }

    @Override
    public BaseImageView setImage(String imagePath, ImageLoadOption option, int PHid) {
        // PHid is passed through untouched after the option, in the same position as in
        // BaseImageView.setImage.
        return loadImage(imagePath, option, PHid);
    }

    @Override
    public BaseImageView setImageModule(String module) {
        // The module string reaches withModule, whose parameter is called mode, and then
        // BaseImageView.setImageModule.
        return withModule(module);
    }

    @Override
    public BaseImageView setImageProcessor(ImageProcessor imageProcessor) {
        return withProcessor(imageProcessor);
    }

    @Override
    public BaseImageView setImageSize(int layoutWidth, int layoutHeight) {
        return withImageSize(layoutWidth, layoutHeight);
    }

    @Override
    public BaseImageView setImageSize(int layoutWidth, int layoutHeight, int suggestion) {
        return withImageSize(layoutWidth, layoutHeight, suggestion);
    }

    @Override
    public BaseImageView setImageWithAssetCache(String imagePath, String namespace, ImageLoadOption option) {
        // The name differs but the arguments do not: path, namespace and option reach
        // BaseImageView's setImageWithAssetCache in this order.
        return loadAssetImage(imagePath, namespace, option);
    }

    @Override
    public BaseImageView setIsCircle(boolean isCircle) {
        return asCircle(isCircle);
    }

    @Override
    public BaseImageView setNeedReload(boolean needReload) {
        return withReload(needReload);
    }

    @Override
    @Deprecated
    public BaseImageView setOnLoadChangeListener(LoadChangeListener loadingListener) {
        // Still functional; it forwards through withLoadChangeListener, which is deprecated as
        // well.
        return withLoadChangeListener(loadingListener);
    }

    @Override
    @Deprecated
    public BaseImageView setOnLoadingListener(ProgressCallback callback) {
        // Same pattern as above, through the deprecated withLoadingListener.
        return withLoadingListener(callback);
    }

    @Override
    public BaseImageView setPlaceholder(int pivot, int placeholder) {
        // pivot is passed on unchanged in every placeholder and placeholder-animation form,
        // whether it takes an int resource or a Drawable.
        return withPlaceholder(pivot, placeholder);
    }

    @Override
    public BaseImageView setPlaceholder(int pivot, Drawable placeholder) {
        return withPlaceholder(pivot, placeholder);
    }

    @Override
    public BaseImageView setPlaceholderAnimation(int pivot, int phAnim) {
        return withPlaceholderAnimation(pivot, phAnim);
    }

    @Override
    public BaseImageView setPlaceholderAnimation(int pivot, Animation phAnim) {
        return withPlaceholderAnimation(pivot, phAnim);
    }

    @Override
    public BaseImageView setPlaceholderBackgroundColor(int placeholderBackgroundColor) {
        return withPlaceholderColor(placeholderBackgroundColor);
    }

    @Override
    public BaseImageView setPlaceholderScaleType(ImageView.ScaleType st) {
        return withPlaceholderScaleType(st);
    }

    @Override
    public BaseImageView setPlaceholders(int loading, int empty, int error) {
        return withPlaceholders(loading, empty, error);
    }

    @Override
    public BaseImageView setPlaceholders(int loading, int empty, int error, int downErrPh, int querErrPh) {
        // The five-argument forms add downErrPh and querErrPh after loading, empty and error,
        // keeping that order for both ints and Drawables.
        return withPlaceholders(loading, empty, error, downErrPh, querErrPh);
    }

    @Override
    public BaseImageView setPlaceholders(Drawable loading, Drawable empty, Drawable error) {
        return withPlaceholders(loading, empty, error);
    }

    @Override
    public BaseImageView setPlaceholders(Drawable loading, Drawable empty, Drawable error, Drawable downErrPh, Drawable querErrPh) {
        return withPlaceholders(loading, empty, error, downErrPh, querErrPh);
    }

    @Override
    public BaseImageView setRequestOption(DecodeOption decodeOption) {
        return withRequestOption(decodeOption);
    }

    @Override
    public BaseImageView setRequireBeforeAttach(boolean requireBeforeAttach) {
        return requireBeforeAttach(requireBeforeAttach);
    }

    @Override
    public EventInfo getEventInfo(GAView.EventType eventType){
        // Event data comes wholly from the GADelegate, which was built around this view and
        // userInfo.
        return judas.getEventInfo(eventType);
    }

    /**
     * The three constructors add nothing beyond the standard View constructor chain into
     * BaseImageView.
     */
    public DPNetworkImageView(Context context) {
        super(context);
    }

    public DPNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DPNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        // Kept because performClick checks it; passing null clears it, which also stops click
        // logging.
        clickListener = onClickListener;
    }

    @Override
    public boolean performClick() {
        if (clickListener != null) {
            try {
                // The event goes out before super.performClick, which in Android's View is where
                // the click listener is invoked.
                GAHelper.getInstance().sendEvent(this, "click", EventName.MGE);
            } catch (Exception e) {
                // Analytics failures are printed and swallowed, so the click is always dispatched.
                e.printStackTrace();
            }
        }
        return super.performClick();
    }

    public void setGAString(String name){
        // This class keeps no copy of the GA name; getGAString reads it back from the delegate.
        judas.setGAString(name);
    }

    @Override
    public String getGAString(){
        return judas.getGAString();
    }

    @Override
    public GAUserInfo getGAUserInfo(){
        // Returns the delegate's user info rather than reading the public userInfo field directly.
        return judas.getGAUserInfo();
    }

    public DPNetworkImageView loadAssetImage(String imagePath, String namespace, ImageLoadOption option) {
        // The cast holds only if BaseImageView's setter returns this same view; every fluent
        // method below relies on that.
        return (DPNetworkImageView) super.setImageWithAssetCache(imagePath, namespace, option);
    }

    public DPNetworkImageView loadImage(String imagePath) {
        // Loads by path alone; the other loadImage forms add an option, a placeholder id, or both.
        return (DPNetworkImageView) super.setImage(imagePath);
    }

    public DPNetworkImageView loadImage(String imagePath, ImageLoadOption option) {
        return (DPNetworkImageView) super.setImage(imagePath, option);
    }

    public DPNetworkImageView loadImage(String imagePath, ImageLoadOption option, int PHid) {
        return (DPNetworkImageView) super.setImage(imagePath, option, PHid);
    }

    public DPNetworkImageView loadImage(String imagePath, int PHid) {
        return (DPNetworkImageView) super.setImage(imagePath, PHid);
    }

    public DPNetworkImageView showProgress(boolean b) {
        // showProgress is the chaining name for enableProgressPrint; both end in the BaseImageView
        // method.
        return (DPNetworkImageView) super.enableProgressPrint(b);
    }

    public DPNetworkImageView requireBeforeAttach(boolean require) {
        return (DPNetworkImageView) super.setRequireBeforeAttach(require);
    }

    public DPNetworkImageView withPlaceholders(int loading, int empty, int error) {
        // The int forms take resource ids and the Drawable forms take ready drawables; otherwise
        // the overloads mirror each other one for one.
        return (DPNetworkImageView) super.setPlaceholders(loading, empty, error);
    }

    public DPNetworkImageView withPlaceholders(int loading, int empty, int error, int downErrPh, int querErrPh) {
        return (DPNetworkImageView) super.setPlaceholders(loading, empty, error, downErrPh, querErrPh);
    }

    public DPNetworkImageView withPlaceholder(int pivot, int placeholder) {
        return (DPNetworkImageView) super.setPlaceholder(pivot, placeholder);
    }

    public DPNetworkImageView withPlaceholders(Drawable loading, Drawable empty, Drawable error) {
        return (DPNetworkImageView) super.setPlaceholders(loading, empty, error);
    }

    public DPNetworkImageView withPlaceholders(Drawable loading, Drawable empty, Drawable error, Drawable downErrPh, Drawable querErrPh) {
        return (DPNetworkImageView) super.setPlaceholders(loading, empty, error, downErrPh, querErrPh);
    }

    public DPNetworkImageView withPlaceholder(int pivot, Drawable placeholder) {
        return (DPNetworkImageView) super.setPlaceholder(pivot, placeholder);
    }

    public DPNetworkImageView withPlaceholderAnimation(int pivot, int phAnim) {
        // Both animation forms reach BaseImageView.setPlaceholderAnimation, one with an animation
        // resource id and one with an Animation object.
        return (DPNetworkImageView) super.setPlaceholderAnimation(pivot, phAnim);
    }

    public DPNetworkImageView withPlaceholderAnimation(int pivot, Animation phAnim) {
        return (DPNetworkImageView) super.setPlaceholderAnimation(pivot, phAnim);
    }

    public DPNetworkImageView withPlaceholderScaleType(ImageView.ScaleType st) {
        return (DPNetworkImageView) super.setPlaceholderScaleType(st);
    }

    public DPNetworkImageView withPlaceholderColor(int color) {
        // Named withPlaceholderColor here but maps to setPlaceholderBackgroundColor.
        return (DPNetworkImageView) super.setPlaceholderBackgroundColor(color);
    }

    public DPNetworkImageView withModule(String mode) {
        return (DPNetworkImageView) super.setImageModule(mode);
    }

    /**
     * 不推荐使用
     */
    @Deprecated
    public DPNetworkImageView withLoadingListener(ProgressCallback loadingListener) {
        // Both the override and this fluent form are deprecated, so this class offers no
        // non-deprecated way to set a ProgressCallback.
        return (DPNetworkImageView) super.setOnLoadingListener(loadingListener);
    }

    /**
     * 不推荐使用
     */
    @Deprecated
    public DPNetworkImageView withLoadChangeListener(LoadChangeListener loadingListener) {
        return (DPNetworkImageView) super.setOnLoadChangeListener(loadingListener);
    }

    public DPNetworkImageView withProcessor(ImageProcessor processor) {
        return (DPNetworkImageView) super.setImageProcessor(processor);
    }

    public DPNetworkImageView withReload(boolean reload) {
        return (DPNetworkImageView) super.setNeedReload(reload);
    }

    public DPNetworkImageView withForceDownload(boolean forceDownload) {
        return (DPNetworkImageView) super.setForceDownload(forceDownload);
    }

    public DPNetworkImageView asCircle(boolean isCircle) {
        // asCircle and the corner radius methods are separate setters; this class does not
        // reconcile them.
        return (DPNetworkImageView) super.setIsCircle(isCircle);
    }

    public DPNetworkImageView withCornerRadius(float allBlurRadius) {
        return (DPNetworkImageView) super.setCornerRadius(allBlurRadius);
    }

    public DPNetworkImageView withCornerRadius(int borderStrokeColor, float allBlurRadius) {
        return (DPNetworkImageView) super.setCornerRadius(borderStrokeColor, allBlurRadius);
    }

    public DPNetworkImageView withCornerRadius(float radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        return (DPNetworkImageView) super.setCornerRadius(radius, topLeft, topRight, bottomRight, bottomLeft);
    }

    public DPNetworkImageView withCornerRadius(int borderStrokeColor, float radius, boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        return (DPNetworkImageView) super.setCornerRadius(borderStrokeColor, radius, topLeft, topRight, bottomRight, bottomLeft);
    }

    public DPNetworkImageView withBorderWidth(float borderStrokeWidth) {
        return (DPNetworkImageView) super.setBorderStrokeWidth(borderStrokeWidth);
    }

    public DPNetworkImageView withBorderWidth(int borderStrokeColor, float borderStrokeWidth) {
        return (DPNetworkImageView) super.setBorderStrokeWidth(borderStrokeColor, borderStrokeWidth);
    }

    public DPNetworkImageView withBorderColor(int borderStrokeColor) {
        return (DPNetworkImageView) super.setBorderStrokeColor(borderStrokeColor);
    }

    public DPNetworkImageView withImageSize(int layoutWidth, int layoutHeight, int suggestion) {
        // suggestion is forwarded as the third argument; the two-argument form passes only the
        // layout width and height.
        return (DPNetworkImageView) super.setImageSize(layoutWidth, layoutHeight, suggestion);
    }

    public DPNetworkImageView withImageSize(int layoutWidth, int layoutHeight) {
        return (DPNetworkImageView) super.setImageSize(layoutWidth, layoutHeight);
    }

    public DPNetworkImageView withRequestOption(DecodeOption decodeOption) {
        // The DecodeOption goes straight to setRequestOption, unlike ImageLoadOption, which
        // travels with a load call.
        return (DPNetworkImageView) super.setRequestOption(decodeOption);
    }

    public DPNetworkImageView withFadeInDuration(int fadeInDuration) {
        return (DPNetworkImageView) super.setFadeInDuration(fadeInDuration);
    }

    public DPNetworkImageView withFadeIn(boolean fadeInDisplayEnabled) {
        return (DPNetworkImageView) super.setFadeInDisplayEnabled(fadeInDisplayEnabled);
    }

    @Override
    protected PhotoReportTask buildPicMonitorTask(MonitorParams params) {
        return new SchemeReport(params);
    }
}
