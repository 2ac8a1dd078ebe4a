/*
 * Drives one floating Picasso view over the agent's page. It reads the "viewInfo" child of a JSON
 * block into the ItemModel and sizes the view from the page container. When bound, it wires
 * clicks, builds show and dismiss animations from the config, paints the Picasso input and reports
 * exposure once per identifier. The agent's hasHoverView flag is shared state: bindView plays the
 * show animation only while the flag is false and then sets it, and unbindView clears it. agent
 * must be set and updateViewInfo must have run before bindView, and both listeners must be set
 * before a click or a bind.
 */
package com.dianping.gcdynamicmodule.items;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;

import com.dianping.gcdynamicmodule.DynamicAgent;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.protocols.CellItem;
import com.dianping.gcdynamicmodule.protocols.ItemClickListener;
import com.dianping.gcdynamicmodule.protocols.ItemExposeListener;
import com.dianping.gcdynamicmodule.views.PMWrapperPicassoView;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;
import com.dianping.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HoverPicassoItem implements CellItem, Cloneable{

    /**
     * Owning agent. It supplies the context and the page container size, and it holds the
     * hasHoverView flag read by bindView and unbindView.
     */
    public DynamicAgent agent;

    private ItemModel model;

    /**
     * The whole object passed to updateViewInfo; only its "viewInfo" child becomes model.data.
     */
    public JSONObject viewInfo;

    private Animation showAnimation;

    private Animation dismissAnimation;

    /**
     * Identifier recorded at the last exposure, which bindView compares against to skip repeat
     * reports.
     */
    private String exposedData;

    public String identifier;

    public HoverPicassoItem() {
        model = new ItemModel();
    }

    /**
     * Returns a list holding this item when it must be painted, or an empty list. Nothing is
     * returned while model.data is null, so updateViewInfo must have run at least once, and
     * nothing is returned when the argument lacks a "viewInfo" object. Before any Picasso input
     * exists, the item is returned without refreshing. After that, the model is refreshed and
     * returned only when the "data" string of the new viewInfo differs from the stored one.
     */
    public List<CellItem> collectChangedItems(JSONObject data) {
        List<CellItem> items = new ArrayList<>();
        if (model.data != null && data.optJSONObject("viewInfo") != null) {
            if (model.picassoInput == null && model.picassoVCInput == null) {
                items.add(this);
            } else {
                if (!model.data.optString("data").equals(data.optJSONObject("viewInfo").optString("data"))) {
                    updateViewInfo(data);
                    items.add(this);
                }
            }
        }
        return items;
    }

    /**
     * model.data takes the "viewInfo" child, not the wrapper itself. row receives the
     * margin-adjusted container width in dp, and section receives the margin-adjusted height minus
     * the title bar height. For example, an adjusted height of 600 and a title bar of 44 give a
     * section of 556.
     */
    public void updateViewInfo(JSONObject viewInfo) {
        this.viewInfo = viewInfo;
        model.data = viewInfo.optJSONObject("viewInfo");
        if (model.data != null) {
            model.identifier = model.data.optString("jsName");
            model.name = model.data.optString("data");
            model.context = model.data.optJSONObject("context");
            int width = DisplayUtils.px2dip(agent.getContext(), PMViewUtils.getPageContainerWidth(agent));
            model.row = PMUtils.calInputWidthByMargin(width, model.data);
            int height = DisplayUtils.px2dip(agent.getContext(), PMViewUtils.getPageContainerHeight(agent));
            model.section = PMUtils.calInputHeightByMargin(height, model.data) - PMUtils.getTitleBarHeight();
        }
    }

    @Override
    public void setClickListener(ItemClickListener listener) {
        model.clickListener = listener;
    }

    @Override
    public void setExposeListener(ItemExposeListener listener) {
        model.exposeListener = listener;
    }

    @Override
    public ItemModel getItemModel() {
        return model;
    }

    public void bindView(final PMWrapperPicassoView pmWrapperPicassoView) {
        if(pmWrapperPicassoView != null) {


            pmWrapperPicassoView.getPicassoView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The payload is built at click time, so it reflects the current model. A
                    // missing "data" value or context becomes an empty object, and a JSONException
                    // from put is swallowed.
                    JSONObject data = model.data;
                    JSONObject dataJSON = new JSONObject();
                    try {
                        dataJSON.put("data", data.has("data") ? data.opt("data") : new JSONObject());
                        dataJSON.put("context", model.context != null ? model.context : new JSONObject());
                    } catch (JSONException e) { }
                    model.clickListener.onItemClick(HoverPicassoItem.this, model, dataJSON);
                }
            });

            // "showAnimationType" and "dismissAnimationType" are used as ordinals into
            // PopAnimationType, and a missing key gives 0, the first constant.
            PMConstant.PopAnimationType showAnimationType = PMConstant.PopAnimationType.values()[model.data.optInt("showAnimationType")];
            createShowAnimation(showAnimationType);

            PMConstant.PopAnimationType dismissAnimationType = PMConstant.PopAnimationType.values()[model.data.optInt("dismissAnimationType")];
            createDismissAnimation(dismissAnimationType, pmWrapperPicassoView);

            // Rebinding while a hover view is already marked shown does not replay the show
            // animation; the flag is set whether or not the animation ran.
            if (showAnimation != null && !agent.hasHoverView) {
                pmWrapperPicassoView.startAnimation(showAnimation);
            }
            agent.hasHoverView = true;

            pmWrapperPicassoView.setVisibility(View.VISIBLE);

            pmWrapperPicassoView.setMarginByViewInfo(model.data);

            PMViewUtils.paintPicassoInput(agent, pmWrapperPicassoView, model);

            // Exposure happens once per identifier, and binding stops here when the identifier
            // equals the one last exposed. An empty identifier never matches, so it is exposed on
            // every bind.
            if (!TextUtils.isEmpty(identifier) &&
                    !TextUtils.isEmpty(exposedData) &&
                    identifier.equals(exposedData)) {
                return;
            }

            JSONObject data = model.data;
            JSONObject dataJSON = new JSONObject();
            try {
                dataJSON.put("data", data.has("data") ? data.opt("data") : new JSONObject());
                dataJSON.put("context", model.context != null ? model.context : new JSONObject());
            } catch (JSONException e) { }

            model.exposeListener.onItemExpose(this, model, dataJSON);
            PMViewUtils.exposeView(model.data.optJSONObject("viewMgeInfo"), agent.getContext());
            exposedData = identifier;
        }
    }

    /**
     * Clears the shared flag first so the next bindView plays the show animation again. With a
     * dismiss animation, the view stays visible until the animation's end listener hides it;
     * without one, it is hidden at once, as happens before any bindView has built an animation.
     */
    public void unbindView(final PMWrapperPicassoView view) {
        agent.hasHoverView = false;
        if (dismissAnimation != null) {
            view.startAnimation(dismissAnimation);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * When the utility returns null for the type, showAnimation stays null and bindView shows the
     * view without animating; otherwise the animation lasts 300 ms.
     */
    public void createShowAnimation(PMConstant.PopAnimationType type) {
        showAnimation = PMViewUtils.crateTransitionAnimation(true, type);
        if (showAnimation != null) {
            showAnimation.setDuration(300);
        }
    }

    public void createDismissAnimation(PMConstant.PopAnimationType type, final PMWrapperPicassoView pmWrapperPicassoView) {
        dismissAnimation = PMViewUtils.crateTransitionAnimation(false, type);
        if (dismissAnimation != null) {
            dismissAnimation.setDuration(300);
            dismissAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The identity check ignores the end of an animation that a later
                    // createDismissAnimation call has replaced, so a stale listener cannot hide
                    // the view.
                    if (dismissAnimation == animation && pmWrapperPicassoView != null) {
                        pmWrapperPicassoView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Matches only this item's identifier field; the argument must be non-null.
     */
    public CellItem findItem(String identifier) {
        if(!identifier.equals(this.identifier)){
            return null;
        }
        return this;
    }

    @Override
    public Object clone() {
        HoverPicassoItem o = null;
        try {
            o = (HoverPicassoItem) super.clone();
            if(o.model != null)
                o.model = (ItemModel) model.clone();
            if(o.identifier != null)
                o.identifier = identifier;
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
            o = null;
        }
        return o;
    }
}
