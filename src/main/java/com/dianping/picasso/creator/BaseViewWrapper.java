package com.dianping.picasso.creator;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoNotificationCenter;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.R;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picasso.model.params.PicassoModelParams;
import com.dianping.picasso.view.command.BaseViewCommandModel;
import com.dianping.picassocontroller.vc.ControllerRegistry;
import com.dianping.picassocontroller.vc.HostContext;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.json.JSONObject;

/**
 * Makes and updates the Android view of one kind of node. A view remembers its model under
 * R.id.id_picasso_model, so the next layout updates it in place when the kind is the same.
 */
public abstract class BaseViewWrapper<V extends View, M extends PicassoModel> {

    public abstract V createView(Context context);

    public abstract void updateView(V view, PicassoView picassoView, M model, M oldModel);

    public abstract DecodingFactory<M> getDecodingFactory();

    /** The child nodes of a container node; null for a leaf. */
    public PicassoModel[] getSubModels(M model) {
        return null;
    }

    /**
     * Binds one action the layout gave for the node. Returns false for an action this kind of
     * view does not know.
     */
    protected boolean bindAction(V view, M model, String action) {
        return bindClickAction(view, model, action);
    }

    protected boolean bindClickAction(final V view, final M model, final String action) {
        if ("click".equals(action)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callAction(model, action, null);
                }
            });
            return true;
        }
        if ("longPress".equals(action)) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    callAction(model, action, null);
                    return true;
                }
            });
            return true;
        }
        return false;
    }

    protected void unbindActions(V view, M model) {
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        view.setClickable(false);
        view.setLongClickable(false);
    }

    /**
     * Carries out a command sent to a view of this kind; kinds that take commands implement
     * CommandViewInterface and add theirs after this.
     */
    public void handleCommandView(View view, BaseViewCommandModel viewCommand, PicassoModel picassoModel) {
    }

    /** Sends a view event to the controller that laid the node out. */
    public void callAction(PicassoModel model, String action, JSONObject params) {
        HostContext host = ControllerRegistry.findHost(model.hostId);
        if (host instanceof PicassoVcListener) {
            ((PicassoVcListener) host).dispatchViewEvent(model, action, params);
        } else {
            PicassoNotificationCenter.post(model, action, params);
        }
    }

    /**
     * Shows the node as the only child of {@code container}: the child made for an earlier node
     * of the same kind is updated, else a new view replaces it.
     */
    public void refreshView(ViewGroup container, PicassoModel model, PicassoView picassoView) {
        View child = container.getChildCount() == 1 ? container.getChildAt(0) : null;
        Object old = child == null ? null : child.getTag(R.id.id_picasso_model);
        if (old instanceof PicassoModel && ((PicassoModel) old).type == model.type) {
            bindModel(child, model, (PicassoModel) old, picassoView);
        } else {
            container.removeAllViews();
            View view = createView(container.getContext());
            container.addView(view);
            bindModel(view, model, null, picassoView);
        }
    }

    /** Lays out, styles and updates the view for the node, then binds its actions. */
    @SuppressWarnings("unchecked")
    public void bindModel(View view, PicassoModel model, PicassoModel oldModel, PicassoView picassoView) {
        V v = (V) view;
        PicassoModelParams params = model.getViewParams();
        view.setTag(R.id.id_picasso_model, model);
        view.setTag(model.tag);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
            flp.width = params.width;
            flp.height = params.height;
            flp.leftMargin = params.x;
            flp.topMargin = params.y;
            view.setLayoutParams(flp);
        }
        view.setVisibility(model.hidden ? View.GONE : View.VISIBLE);
        view.setAlpha(model.alpha);
        if (params.backgroundColor != 0 || params.borderWidth > 0 || params.cornerRadius > 0) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(params.backgroundColor);
            background.setCornerRadius(params.cornerRadius);
            if (params.borderWidth > 0) {
                background.setStroke(params.borderWidth, params.borderColor);
            }
            view.setBackground(background);
        } else {
            view.setBackground(null);
        }
        updateView(v, picassoView, (M) model, (M) oldModel);
        unbindActions(v, (M) model);
        if (model.actions != null) {
            for (String action : model.actions) {
                bindAction(v, (M) model, action);
            }
        }
        HostContext host = ControllerRegistry.findHost(model.hostId);
        if (host instanceof PicassoVcListener) {
            ((PicassoVcListener) host).registerView(view, model.viewId);
            ((PicassoVcListener) host).trackView(view, model);
        }
    }
}
