/*
 * The dialog's window is made transparent and full-screen, so the mask covers the screen and holds
 * the Picasso view at its top, full width. Callers set listeners, animation types and margins and
 * paint the input, then call show(). show() starts the pop-in animation once the window is up.
 * dismiss() plays the pop-out animation and really closes only when it ends, with the closing flag
 * routing a repeat call straight to closing. destroy() closes without any animation.
 */
package com.dianping.picassomodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.views.PMWrapperPicassoView;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pop view of a module: a Picasso view over a full-screen mask. Taps on the mask go to the
 * tap-mask listener, taps on the view to the item's click listener; the view comes in and goes
 * out with the chosen pop animations.
 */
public class PMDialog extends Dialog {

    public interface TapMaskListener {
        void onClick();
    }

    private final FrameLayout mask;
    private final PMWrapperPicassoView picassoView;
    private PMConstant.PopAnimationType popInType = PMConstant.PopAnimationType.PopAnimationTypeNone;
    private PMConstant.PopAnimationType popOutType = PMConstant.PopAnimationType.PopAnimationTypeNone;
    /**
     * True from the start of the pop-out animation until show() runs again.
     */
    private boolean closing;

    public PMDialog(Context context) {
        super(context);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mask = new FrameLayout(context);
        picassoView = new PMWrapperPicassoView(context);
        // No gravity is given, so the view sits at the top of the mask and the rest is bare mask.
        mask.addView(picassoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(mask);
        Window window = getWindow();
        if (window != null) {
            // A transparent background and a match-parent window drop the default dialog frame and
            // let the mask cover the whole screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setTapMaskListener(final TapMaskListener listener) {
        // Setting a listener makes the mask clickable even when listener is null; such a tap then
        // does nothing.
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    /** A tap on the view reports the item with its data and context. */
    public void setPicassoViewClickListener(final ItemModel model, final CellItem item) {
        picassoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no click listener on the model, the tap is ignored.
                if (model.clickListener == null) {
                    return;
                }
                JSONObject data = new JSONObject();
                try {
                    // E.g. model.data {"data":{"id":3}} and no context give
                    // {"data":{"id":3},"context":{}}; a missing field becomes an empty object.
                    data.put("data", model.data != null && model.data.has("data") ? model.data.opt("data") : new JSONObject());
                    data.put("context", model.context != null ? model.context : new JSONObject());
                } catch (JSONException e) {
                }
                model.clickListener.onItemClick(item, model, data);
            }
        });
    }

    public void setPopInAnimationType(PMConstant.PopAnimationType type) {
        popInType = type;
    }

    public void setPopOutAnimationType(PMConstant.PopAnimationType type) {
        popOutType = type;
    }

    public void setMarginByViewInfo(JSONObject viewInfo) {
        picassoView.setMarginByViewInfo(viewInfo);
    }

    public void paintPicassoViewInput(Object host, ItemModel model) {
        PMViewUtils.paintPicassoInput(host, picassoView, model);
    }

    public PMWrapperPicassoView getPicassoView() {
        return picassoView;
    }

    @Override
    public void show() {
        super.show();
        // Cleared so a dialog shown again can play its pop-out animation again.
        closing = false;
        // When no animation comes back, the view just appears.
        Animation in = PMViewUtils.crateTransitionAnimation(true, popInType);
        if (in != null) {
            picassoView.startAnimation(in);
        }
    }

    @Override
    public void dismiss() {
        // Animates only when showing and not already closing; a second dismiss during the
        // animation closes at once.
        Animation out = isShowing() && !closing ? PMViewUtils.crateTransitionAnimation(false, popOutType) : null;
        if (out == null) {
            super.dismiss();
            return;
        }
        // Set before the animation starts, so a repeated dismiss takes the immediate path.
        closing = true;
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls Dialog's own dismiss, skipping this override's animation check.
                PMDialog.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        picassoView.startAnimation(out);
    }

    /** Closes at once (the module goes away). */
    public void destroy() {
        // Closes without the pop-out animation and leaves the closing flag untouched.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
