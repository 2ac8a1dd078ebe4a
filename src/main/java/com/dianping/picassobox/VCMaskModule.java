/*
 * Handles script calls that show a loading mask or an error panel over the host's container view,
 * and it passes a slide-back flag on to the host context. All view work is posted to the UI
 * thread. Each overlay carries TAG_MASK, so every call first finds and removes the previous
 * overlay and then adds its own. Overlay views come from a static MaskViewFactory that all
 * instances share and that setMaskViewFactory can replace. Once an overlay is added, the root
 * widget view is brought to the front of its parent.
 */
package com.dianping.picassobox;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.picasso.PicassoUtils;
import com.dianping.picassobox.listener.PresentListener;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoVcListener;
import com.dianping.picassocontroller.widget.PicassoWidget;

import org.jetbrains.annotations.NotNull;

@PCSBModule
@Keep
public class VCMaskModule {


    /**
     * Default factory: createMaskView inflates the full-screen loading layout, and
     * createLoadingView builds the tappable panel that errorView uses.
     */
    private static MaskViewFactory maskViewFactory = new MaskViewFactory() {
        @NotNull
        @Override
        public View createMaskView(Context context) {
            // Inflating with a null root drops the layout's own root layout parameters; the view
            // later gets the parent's defaults in addView.
            return LayoutInflater.from(context).inflate(R.layout.loading_item_fullscreen, null);
        }

        @NotNull
        @Override
        public View createLoadingView(Context context) {
            // A light grey vertical panel that centres an image above a line of text.
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setBackgroundColor(0xFFF0F0F0);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.picassobox_loading_big);
            // The 40 dp bottom padding separates the image from the text below it.
            imageView.setPadding(0, 0, 0, PicassoUtils.dip2px(context, 40));
            linearLayout.addView(imageView);

            TextView textView = new TextView(context);
            textView.setText("网络出错啦，请点击按钮重新加载");
            textView.setTextColor(0xFF878787);
            // Sized in dp, so the text ignores the user's font scale setting.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            linearLayout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            return linearLayout;

        }
    };


    /**
     * Shared by the loading view and the error view, so either kind replaces the other.
     */
    public static final String TAG_MASK = "PicassoBoxMask";

    @PCSBMethod(name = "showLoading")
    @Keep
    public void showLoading(final HostContext hostContext, final LoadingArgument args) {
        // Hosts that are not PicassoVcListener are ignored.
        if (!(hostContext instanceof PicassoVcListener)) {
            return;
        }
        ((PicassoVcListener) hostContext).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The mask is added to the container's parent as a sibling that covers the
                // container; with no container or no ViewGroup parent nothing happens.
                if (((PicassoVcListener) hostContext).getContainerView() != null
                        && ((PicassoVcListener) hostContext).getContainerView().getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) ((PicassoVcListener) hostContext).getContainerView().getParent();
                    // Only the first view found with the tag is removed.
                    View mask = parent.findViewWithTag(TAG_MASK);
                    if (mask != null) {
                        //remove之前的mask
                        parent.removeView(mask);
                    }
                    // show false only clears the current mask.
                    if (args.show) {
                        parent.addView(loadingView(hostContext.getContext()));
                    }
                    PicassoWidget rootWidget = ((PicassoVcListener) hostContext).getWidget();
                    // bringToFront reorders the widget within its own parent, so it moves above
                    // the mask only when both share that parent.
                    if (rootWidget instanceof View) {
                        //让Widget渲染到最上层
                        ((View) rootWidget).bringToFront();
                    }
                }
            }
        });
    }

    @PCSBMethod(name = "slideBack")
    @Keep
    public void slideBack(final HostContext hostContext, final SlideArgument args) {
        if (!(hostContext instanceof PicassoVcListener)) {
            return;
        }
        ((PicassoVcListener) hostContext).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The flag is delivered only when the context is a PresentListener; otherwise it
                // is dropped.
                Context context = ((PicassoVcListener) hostContext).getContext();
                if (context instanceof PresentListener) {
                    ((PresentListener) context).onPresentChanged(args.slide);
                }
            }
        });
    }

    @PCSBMethod(name = "showError")
    @Keep
    public void showError(final HostContext hostContext, final LoadingArgument argument, final JsCallback callback) {
        // The callback is never called for hosts that are not PicassoVcListener.
        if (!(hostContext instanceof PicassoVcListener)) {
            return;
        }
        ((PicassoVcListener) hostContext).postOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (((PicassoVcListener) hostContext).getContainerView() != null
                        && ((PicassoVcListener) hostContext).getContainerView().getParent() instanceof ViewGroup) {
                    final ViewGroup parent = (ViewGroup) ((PicassoVcListener) hostContext).getContainerView().getParent();
                    View mask = parent.findViewWithTag(TAG_MASK);
                    if (mask != null) {
                        //remove之前的mask
                        parent.removeView(mask);
                    }
                    // The error panel is added in every case; the tag applied in errorView lets
                    // later calls remove it.
                    parent.addView(errorView(hostContext.getContext(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap finds the mask by tag at that moment instead of holding a
                            // reference, and then completes the callback so the script can retry.
                            View mask = parent.findViewWithTag(TAG_MASK);
                            if (mask != null) {
                                //remove之前的mask
                                parent.removeView(mask);
                            }
                            callback.sendComplete(null);
                        }
                    }));
                    PicassoWidget rootWidget = ((PicassoVcListener) hostContext).getWidget();
                    if (rootWidget instanceof View) {
                        //让Widget渲染到最上层
                        ((View) rootWidget).bringToFront();
                    }
                }
            }
        });
    }

    /**
     * The tag is set here, not in the factory, so a replacement factory does not need to set it.
     */
    public static View loadingView(Context context) {
        View view = maskViewFactory.createMaskView(context);
        view.setTag(TAG_MASK);
        return view;
    }

    /**
     * Built by createLoadingView; both the click handler and the tag are attached here.
     */
    public static View errorView(Context context, View.OnClickListener clickListener) {
        View view = maskViewFactory.createLoadingView(context);

        view.setOnClickListener(clickListener);
        view.setTag(TAG_MASK);
        return view;
    }

    /**
     * Package-private; only views created after the swap use the new factory, and overlays already
     * shown are not changed.
     */
    static void setMaskViewFactory(@NotNull MaskViewFactory maskViewFactory) {
        VCMaskModule.maskViewFactory = maskViewFactory;
    }

    @PCSModel
    @Keep
    public static class SlideArgument {
        /**
         * Passed as is to PresentListener.onPresentChanged.
         */
        public boolean slide;
    }

    @PCSModel
    @Keep
    public static class LoadingArgument {
        /**
         * True adds a new loading mask; false only removes the current one.
         */
        public boolean show;
    }


}
