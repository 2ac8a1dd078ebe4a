/*
 * Shows one child view controller as a floating popover on the host activity's decor view,
 * positioned against a tagged anchor view, and removes it again. A show call marks the popover as
 * shown, dispatches onLoad, computes the child model and posts the rest to the UI handler. That
 * posted step removes the old popover, then paints, places and adds a new container. A hide call
 * clears the shown flag and posts removal to the UI thread; the cleared flag also cancels a show
 * whose posted step has not yet run. mLock guards the flag and the current view, argument and
 * decor view.
 */
package com.dianping.picassocommonmodules;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.PicassoUtils;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.jse.HandlerUtils;
import com.dianping.picassocontroller.module.PicassoModule;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.json.JSONObject;

@PCSBModule(name = "popover")
@Keep
public class PopoverModule extends PicassoModule {
    /**
     * Placement codes for the position argument. The first word names the anchor side the popover
     * sits on, and the second says how it aligns along that side; the two full-screen codes pin
     * the left edge to 0. Any other value leaves both margins at 0 before offsets.
     */
    private static final int TYPE_TOPLEFT = 1;
    private static final int TYPE_TOPCENTER = 2;
    private static final int TYPE_TOPRIGHT = 3;
    private static final int TYPE_BOTTOMLEFT = 4;
    private static final int TYPE_BOTTOMCENTER = 5;
    private static final int TYPE_BOTTOMRIGHT = 6;
    private static final int TYPE_LEFTTOP = 7;
    private static final int TYPE_LEFTCENTER = 8;
    private static final int TYPE_LEFTBOTTOM = 9;
    private static final int TYPE_RIGHTTOP = 10;
    private static final int TYPE_RIGHTCENTER = 11;
    private static final int TYPE_RIGHTBOTTOM = 12;
    private static final int TYPE_TOPFULLSCREEN = 13;
    private static final int TYPE_BOTTOMFULLSCREEN = 14;
    /**
     * Key under which init and destroy report the host's appear and disappear events to
     * ViewEventDispatcher.
     */
    public static final String KEY_LIFECYCLE_CALLBACK_POPOVER_MODULE = "KEY_LIFECYCLE_CALLBACK_POPOVER_MODULE";
    /**
     * Cached decor view of the host activity. It is cleared on each removal, so the next lookup
     * fetches it again.
     */
    private FrameLayout mDecorView;
    private PopoverContainer popView;
    private final Object mLock = new Object();

    /**
     * Argument of the popover currently shown, kept so that removal can dispatch onDisappear to
     * the right child VC id.
     */
    private PopoverArgument mArgument;
    /**
     * Set true as soon as a show starts and false on hide; read by isPopoverShow and by the posted
     * UI step.
     */
    private boolean shown = false;

    /**
     * Bridge argument. vcId selects the child VC and position is one of the TYPE codes. The
     * offsets are in dp, anchorViewTag is the tag searched under the root view, and rootVCId, when
     * set, picks the child VC whose view serves as that root.
     */
    @PCSModel
    @Keep
    public static class PopoverArgument {
        public int vcId;
        public int position;
        public int offsetX;
        public int offsetY;
        public String anchorViewTag;
        public Integer rootVCId;
    }

    @Override
    public void destroy() {
        // Hiding first removes any popover still attached, before the disappear event is sent and
        // the base module is torn down.
        hide(host);
        if (host instanceof PicassoVcListener) {
            ViewEventDispatcher.getInstance().notifyDisappear(KEY_LIFECYCLE_CALLBACK_POPOVER_MODULE, (PicassoVcListener) host, null);
        }
        super.destroy();
    }

    @Override
    public void init() {
        super.init();
        if (host instanceof PicassoVcListener) {
            ViewEventDispatcher.getInstance().notifyAppear(KEY_LIFECYCLE_CALLBACK_POPOVER_MODULE, (PicassoVcListener) host, null);
        }
    }

    @PCSBMethod(name = "show")
    @Keep
    public void show(HostContext host, final PopoverArgument argument, JsCallback callback) {
        // Hosts that are not a PicassoVcListener show nothing.
        if (host instanceof PicassoVcListener) {
            computePopVc((PicassoVcListener) host, argument);
        }
    }

    @PCSBMethod(name = "hide")
    @Keep
    public void hide(HostContext host) {
        if (host instanceof PicassoVcListener) {
            synchronized (mLock) {
                // Clearing the flag under the lock before posting removal makes a pending show
                // step skip painting.
                shown = false;
                removePopViewJSThread();
            }
        }
    }

    @PCSBMethod(name = "isPopoverShow")
    @Keep
    public void isPopoverShow(HostContext host, final PopoverArgument argument, JsCallback callback) {
        synchronized (mLock) {
            // Reports the flag, which turns true when show is called, before the popover is
            // actually attached.
            final JSONObject json = new JSONBuilder()
                    .put("isShown", shown)
                    .toJSONObject();
            callback.sendComplete(json);
        }
    }

    private void computePopVc(final PicassoVcListener host, final PopoverArgument argument) {
        // The flag is set before any other work, so a hide arriving before the posted step runs
        // can cancel it.
        shown = true;
        // onLoad is dispatched to the child VC before its model is computed.
        host.callChildVCMethod(argument.vcId, "dispatchOnLoad", null);
        // If computing the child model throws, nothing is posted and shown stays true.
        try {
            final PicassoModel vc = host.computeChildVC(new JSONBuilder().put("vcId", argument.vcId).toJSONObject());

            // Painting and view changes happen on the UI handler; the shown check there skips the
            // step if hide ran in between.
            HandlerUtils.post(host.getUiHandler(), new Runnable() {
                @Override
                public void run() {
                    if (shown) {
                        showPopView(host, vc, argument);
                    }
                }
            });
        } catch (Exception e) {
            // do nothing
        }
    }

    private void showPopView(PicassoVcListener vcHost, PicassoModel vc, PopoverArgument argument) {
        synchronized (mLock) {
            // A finishing activity, or a host context that is not an Activity, aborts the show.
            if (!valid()) {
                return;
            }
            // Any popover already on screen is removed first, with onDisappear dispatched for it,
            // so a new show replaces the previous popover.
            removePopViewUIThread();
            mArgument = argument;
            popView = createPopView();
            popView.picassoView.setChildVCPicassoView(true);
            popView.picassoView.setVCHost(vcHost);
            // The decor view is fetched only after removal has reset the cached one; if it cannot
            // be obtained, the popover is built but never attached.
            getDecorView();
            if (mDecorView == null) {
                return;
            }
            vcHost.callChildVCMethod(mArgument.vcId, "dispatchOnAppear", null);
            // Painting comes before createLayoutParams, which reads the painted view's layout
            // size.
            vcHost.paintChildVC(vc, mArgument.vcId, popView.picassoView);
            LayoutParams frameLayoutParams = createLayoutParams(vcHost, argument, popView.picassoView);
            mDecorView.addView(popView, frameLayoutParams);
            // If the painted content has a focused view, the soft keyboard is requested for it.
            if (popView.picassoView.getFocusedView() != null) {
                InputMethodManager imm = (InputMethodManager) host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(popView.picassoView.getFocusedView(), 0);
                }
            }
        }
    }

    /**
     * Removal touches views, so it is posted to the UI thread; hosts that are not a listener skip
     * it.
     */
    private void removePopViewJSThread() {
        if (host instanceof PicassoVcListener) {
            ((PicassoVcListener) host).postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    removePopViewUIThread();
                }
            });
        }
    }

    private void removePopViewUIThread() {
        synchronized (mLock) {
            try {
                // onDisappear is sent whenever an argument is recorded, even when the view can no
                // longer be removed.
                if (mArgument != null && host instanceof PicassoVcListener) {
                    ((PicassoVcListener) host).callChildVCMethod(mArgument.vcId, "dispatchOnDisappear", null);
                }
                // clearAnimation and endViewTransition before removeView make the container leave
                // the decor view at once, instead of lingering as a disappearing child.
                if (popView != null && getDecorView() != null && popView.getParent() != null && valid()) {
                    popView.clearAnimation();
                    mDecorView.endViewTransition(popView);
                    mDecorView.removeView(popView);
                }
                // State is cleared even when nothing was removed, for example because the activity
                // is finishing.
                popView = null;
                mArgument = null;
                mDecorView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private PopoverContainer createPopView() {
        // The PicassoView wraps its content and is clickable, so touches on it are consumed rather
        // than passed to views under the popover.
        PicassoView picassoView = new PicassoView(host.getContext());
        picassoView.setAutoAdjust(true);
        picassoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        picassoView.setClickable(true);

        PopoverContainer container = new PopoverContainer(host.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        container.setPicassoView(picassoView);
        return container;
    }

    private boolean valid() {
        try {
            // A context that is not an Activity makes the cast throw, which counts as invalid.
            return !((Activity) host.getContext()).isFinishing();
        } catch (Exception e) {
            return false;
        }
    }

    private LayoutParams createLayoutParams(PicassoVcListener host, PopoverArgument argument, View popView) {
        // The popover size is read from the painted PicassoView's layout params, and the offsets
        // are converted from dp to pixels.
        int parentHeight = popView.getLayoutParams().height;
        int parentWidth = popView.getLayoutParams().width;
        int offsetX = PicassoUtils.dip2px(host.getContext(), argument.offsetX);
        int offsetY = PicassoUtils.dip2px(host.getContext(), argument.offsetY);

        // The container's params fill the parent and only its margins place it. Without an anchor
        // tag, or when the anchor is not found, the margins stay 0 before offsets are added.
        LayoutParams frameLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        if (!TextUtils.isEmpty(argument.anchorViewTag)) {
            View rootView = null;
            View anchorView = null;
            if (argument.rootVCId != null) {
                // 指定某个vc为 rootView
                rootView = host.getChildVCView(argument.rootVCId);
            } else {
                // 默认 rootView = 宿主vc
                rootView = host.getHostView();
            }

            if (rootView != null) {
                anchorView = rootView.findViewWithTag(argument.anchorViewTag);
            }

            if (anchorView != null) {
                int[] location = new int[2];
                anchorView.getLocationOnScreen(location);

                int anchorViewLeft = location[0];
                int anchorViewTop = location[1];

                int anchorViewWidth = anchorView.getWidth();
                int anchorViewHeight = anchorView.getHeight();

                // Example for TYPE_TOPCENTER: an anchor at left 100, top 500 and width 200, with a
                // popover 300 by 80, gives topMargin 500 - 80 = 420 and leftMargin 100 - (300 -
                // 200) / 2 = 50.
                switch (argument.position) {
                    case TYPE_TOPLEFT:
                        frameLayoutParams.topMargin = anchorViewTop - parentHeight;
                        frameLayoutParams.leftMargin = anchorViewLeft;
                        break;
                    case TYPE_TOPCENTER:
                        frameLayoutParams.topMargin = anchorViewTop - parentHeight;
                        frameLayoutParams.leftMargin = anchorViewLeft - (parentWidth - anchorViewWidth) / 2;
                        break;
                    case TYPE_TOPRIGHT:
                        frameLayoutParams.topMargin = anchorViewTop - parentHeight;
                        frameLayoutParams.leftMargin = anchorViewLeft + anchorViewWidth - parentWidth;
                        break;
                    case TYPE_BOTTOMLEFT:
                        frameLayoutParams.topMargin = anchorViewTop + anchorViewHeight;
                        frameLayoutParams.leftMargin = anchorViewLeft;
                        break;
                    case TYPE_BOTTOMCENTER:
                        frameLayoutParams.topMargin = anchorViewTop + anchorViewHeight;
                        frameLayoutParams.leftMargin = anchorViewLeft - (parentWidth - anchorViewWidth) / 2;
                        break;
                    case TYPE_BOTTOMRIGHT:
                        frameLayoutParams.topMargin = anchorViewTop + anchorViewHeight;
                        frameLayoutParams.leftMargin = anchorViewLeft + anchorViewWidth - parentWidth;
                        break;

                    case TYPE_LEFTTOP:
                        frameLayoutParams.topMargin = anchorViewTop;
                        frameLayoutParams.leftMargin = anchorViewLeft - parentWidth;
                        break;
                    case TYPE_LEFTCENTER:
                        frameLayoutParams.topMargin = anchorViewTop - (parentHeight - anchorViewHeight) / 2;
                        frameLayoutParams.leftMargin = anchorViewLeft - parentWidth;
                        break;
                    case TYPE_LEFTBOTTOM:
                        frameLayoutParams.topMargin = anchorViewTop + anchorViewHeight - parentHeight;
                        frameLayoutParams.leftMargin = anchorViewLeft - parentWidth;
                        break;
                    case TYPE_RIGHTTOP:
                        frameLayoutParams.topMargin = anchorViewTop;
                        frameLayoutParams.leftMargin = anchorViewLeft + anchorViewWidth;
                        break;
                    case TYPE_RIGHTCENTER:
                        frameLayoutParams.topMargin = anchorViewTop - (parentHeight - anchorViewHeight) / 2;
                        frameLayoutParams.leftMargin = anchorViewLeft + anchorViewWidth;
                        break;
                    case TYPE_RIGHTBOTTOM:
                        frameLayoutParams.topMargin = anchorViewTop + anchorViewHeight - parentHeight;
                        frameLayoutParams.leftMargin = anchorViewLeft + anchorViewWidth;
                        break;

                    case TYPE_TOPFULLSCREEN:
                        frameLayoutParams.topMargin = 0;
                        frameLayoutParams.leftMargin = 0;
                        break;
                    case TYPE_BOTTOMFULLSCREEN:
                        frameLayoutParams.topMargin = anchorViewTop + anchorViewHeight;
                        frameLayoutParams.leftMargin = 0;
                        break;
                }
            }
        }

        // Offsets are added after placement, still in screen coordinates.
        frameLayoutParams.topMargin = frameLayoutParams.topMargin + offsetY;
        frameLayoutParams.leftMargin = frameLayoutParams.leftMargin + offsetX;

        // The margins so far are screen positions; subtracting the decor view's screen location
        // makes them relative to it. Negative results clamp to 0, so a popover that would start
        // above or left of the decor view is pinned to its edge: with the decor view at y 0 and
        // topMargin -30, the result is 0.
        if (getDecorView() != null) {
            int[] location = new int[2];
            mDecorView.getLocationOnScreen(location);
            int topMargin = frameLayoutParams.topMargin - location[1];
            int leftMargin = frameLayoutParams.leftMargin - location[0];
            frameLayoutParams.topMargin = topMargin <= 0 ? 0 : topMargin;
            frameLayoutParams.leftMargin = leftMargin <= 0 ? 0 : leftMargin;
        }
        return frameLayoutParams;
    }

    private FrameLayout getDecorView() {
        synchronized (mLock) {
            try {
                // The decor view is cached until removal clears it; a host context that is not an
                // Activity returns null.
                if (mDecorView == null) {
                    Activity activity = (Activity) host.getContext();
                    mDecorView = (FrameLayout) activity.getWindow().getDecorView();
                }
                return mDecorView;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * FrameLayout holding the PicassoView added by setPicassoView, exposed through the public
     * field so the module can paint into it.
     */
    private static class PopoverContainer extends FrameLayout {
        public PicassoView picassoView;

        public PopoverContainer(@NonNull Context context) {
            this(context, null);
        }

        public PopoverContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public PopoverContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setPicassoView(PicassoView picassoView) {
            this.picassoView = picassoView;
            addView(picassoView);
        }
    }
}
