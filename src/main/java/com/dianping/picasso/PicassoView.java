/*
 * A frame layout that shows a node tree. paintModel picks the root node's wrapper, lets it refresh
 * this view's child, and may resize the view to the layout's extent. Content comes from a live
 * controller painting into it, from a controller computed ahead, or from a layout-only
 * PicassoInput. A PicassoInput also registers this view under the node's host id, so actions on
 * those nodes reach the observer set here. With auto adjust on and a host controller set, each
 * size change is sent to that controller in dp.
 */
package com.dianping.picasso;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassocontroller.vc.PicassoVcListener;

/**
 * Shows the view tree of a controller's layout.
 */
public class PicassoView extends FrameLayout {
    private PicassoVcListener vcHost;
    private PicassoModel model;
    /**
     * On by default, so a view follows its layout's size unless told otherwise.
     */
    private boolean allowResize = true;
    private boolean autoAdjust;
    private boolean childVCPicassoView;
    private PicassoNotificationCenter.NotificationListener observer;
    private String picassoId;

    public PicassoView(Context context) {
        super(context);
    }

    public PicassoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVCHost(PicassoVcListener vcHost) {
        this.vcHost = vcHost;
    }

    public PicassoVcListener getVCHost() {
        return vcHost;
    }

    public PicassoModel getModel() {
        return model;
    }

    /** Whether the view takes the size of the layout it shows. */
    public void setAllowResize(boolean allowResize) {
        this.allowResize = allowResize;
    }

    /** Whether the controller is laid out again for the view's new size when it changes. */
    public void setAutoAdjust(boolean autoAdjust) {
        this.autoAdjust = autoAdjust;
    }

    /** Marks a view showing a child controller (a popover) rather than its host's page. */
    public void setChildVCPicassoView(boolean childVCPicassoView) {
        this.childVCPicassoView = childVCPicassoView;
    }

    public boolean isChildVCPicassoView() {
        return childVCPicassoView;
    }

    public View viewWithTag(String tag) {
        return findViewWithTag(tag);
    }

    public View getFocusedView() {
        return findFocus();
    }

    public void paintModel(PicassoModel newModel) {
        // Unregistered types fall back to the plain view wrapper, as in PicassoUtils.
        BaseViewWrapper wrapper = PicassoViewMap.getViewWrapper(newModel.type);
        if (wrapper == null) {
            wrapper = PicassoViewMap.getViewWrapper(PicassoModel.typeOf("view"));
        }
        // This view is both the container whose single child is refreshed and the PicassoView that
        // the wrappers receive.
        wrapper.refreshView(this, newModel, this);
        // Set after the refresh, so during binding getModel still returns the previous model.
        model = newModel;
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Nothing is resized while the view has no layout params.
        if (allowResize && lp != null && newModel.getViewParams() != null) {
            // The size includes the root's offset: a root at x 10 with width 300 makes the view
            // 310 wide, so the whole root fits.
            lp.width = newModel.getViewParams().width + newModel.getViewParams().x;
            lp.height = newModel.getViewParams().height + newModel.getViewParams().y;
            setLayoutParams(lp);
        }
    }

    /** Shows a controller computed ahead (PicassoVCInput), which from now on paints here. */
    public void paintPicassoInput(PicassoVCInput input) {
        // A computed controller is bound first so its later layouts paint here, and its current
        // model is painted at once if it has one.
        if (input.controller != null) {
            input.controller.setPicassoView(this);
            if (input.controller.model != null && !input.controller.model.isNull()) {
                paintModel(input.controller.model);
            }
        } else if (input.getModel() != null && !input.getModel().isNull()) {
            paintModel(input.getModel());
        }
    }

    public void setPicassoInput(PicassoInput input) {
        // Inputs whose layout failed (no model, or a null node) are ignored, leaving the view, its
        // id and its registration unchanged.
        if (input.model != null && !input.model.isNull()) {
            picassoId = input.name;
            // The registry holds this view weakly by host id, so a later view registered with the
            // same host id takes the slot.
            PicassoNotificationCenter.register(input.model.hostId, this);
            paintModel(input.model);
        }
    }

    /** Hears the actions of the layout-only input shown here. */
    public void setObserver(PicassoNotificationCenter.NotificationListener observer) {
        this.observer = observer;
    }

    public PicassoNotificationCenter.NotificationListener getObserver() {
        return observer;
    }

    public String getPicassoId() {
        return picassoId;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sent only when the size really changes; w and h are converted to rounded dp first.
        if (autoAdjust && vcHost != null && (w != oldw || h != oldh)) {
            vcHost.callControllerMethod("dispatchOnFrameChanged", new JSONBuilder()
                    .put("width", PicassoUtils.px2dip(getContext(), w))
                    .put("height", PicassoUtils.px2dip(getContext(), h)).toJSONObject());
        }
    }
}
