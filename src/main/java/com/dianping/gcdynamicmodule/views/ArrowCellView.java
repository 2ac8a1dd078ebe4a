/*
 * Renders a cell that wraps a Picasso view with an optional arrow and a long-press action menu.
 * applyItemStyle stores the item, paints the Picasso content, places and tints the arrow from the
 * item's config, then wires the long-press listeners. showActionMenu and hideActionMenu toggle an
 * overlay of round buttons built by createActionItem over the dimmed cell. When the agent is a
 * DynamicAgent, its normalViewWithContextMenu field is shared by all cells so that opening one
 * menu closes the previous one. Tapping a button hides the menu, may call a named method on the
 * agent, and removes the cell for destructive actions.
 */
package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.agentsdk.framework.ViewUtils;
import com.dianping.gcdynamicmodule.DynamicAgent;
import com.dianping.gcdynamicmodule.items.RecyclerCellItem;
import com.dianping.gcdynamicmodule.objects.ActionParams;
import com.dianping.gcdynamicmodule.objects.ItemModel;
import com.dianping.gcdynamicmodule.protocols.MethodCaller;
import com.dianping.picassomodule.R;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.picassomodule.utils.PMViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrowCellView extends PMBaseMarginView {

    public ArrowCellView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view and caches the three views that applyItemStyle and the
     * menu methods use.
     */
    public ArrowCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pm_picasso_normal_view, this);
        picassoView = (PMWrapperPicassoView) findViewById(R.id.wrapper_picasso_view);
        actionContainer = (LinearLayout) findViewById(R.id.action_container);
        cellContainer = (LinearLayout) findViewById(R.id.normal_cell_view);
    }

    private PMWrapperPicassoView picassoView;
    private LinearLayout cellContainer, actionContainer;

    private RecyclerCellItem itemInfo;

    public void applyItemStyle(RecyclerCellItem item) {
        // itemInfo must be set before setupContextMenuListeners and createActionItem, which read
        // its actions, model and delegate.
        this.itemInfo = item;
        super.applyItemStyle(item);

        PMViewUtils.paintPicassoInput(holoAgent, picassoView, item.getItemModel());

        FrameLayout arrowWrapper = (FrameLayout) findViewById(R.id.arrow_wrapper);
        // A null config, or a missing or false showArrow, hides the arrow wrapper.
        if (item.getConfig() != null && item.getConfig().optBoolean("showArrow")) {
            arrowWrapper.setVisibility(VISIBLE);
        } else {
            arrowWrapper.setVisibility(GONE);
        }

        // optInt yields 0 when the key is absent, and a null config also gives 0, so both land on
        // the ordinal-0 position type.
        int arrowType = item.getConfig() != null ? item.getConfig().optInt("arrowPositionType") : 0;
        // For CellCenter, this view gets zero vertical padding and the top and bottom margins move
        // onto the Picasso view's own layout params; horizontal padding is set the same way in
        // both branches.
        if (arrowType == PMConstant.ArrowPositionType.CellCenter.ordinal()) {
            this.setPadding(ViewUtils.dip2px(getContext(), item.getLeftMargin()), 0,
                    ViewUtils.dip2px(getContext(), item.getRightMargin()), 0);
            LinearLayout.LayoutParams pmLp = (LinearLayout.LayoutParams)picassoView.getLayoutParams();
            pmLp.topMargin = PMUtils.dip2pxCut(getContext(), item.getTopMargin());
            pmLp.bottomMargin = PMUtils.dip2pxCut(getContext(), item.getBottomMargin());
        } else {
            // Other types put all four margins into padding and then set the arrow's gravity; a
            // value matching none of the three keeps whatever gravity the params already had.
            this.setPadding(ViewUtils.dip2px(getContext(), item.getLeftMargin()), PMUtils.dip2pxCut(getContext(), item.getTopMargin()),
                    ViewUtils.dip2px(getContext(), item.getRightMargin()), PMUtils.dip2pxCut(getContext(), item.getBottomMargin()));
            LinearLayout.LayoutParams arrowLp = (LinearLayout.LayoutParams)arrowWrapper.getLayoutParams();
            if (arrowType == PMConstant.ArrowPositionType.ContentCenter.ordinal()) {
                arrowLp.gravity = Gravity.CENTER_VERTICAL;
            } else if (arrowType == PMConstant.ArrowPositionType.ContentTop.ordinal()) {
                arrowLp.gravity = Gravity.TOP;
            } else if (arrowType == PMConstant.ArrowPositionType.ContentBottom.ordinal()) {
                arrowLp.gravity = Gravity.BOTTOM;
            }
        }

        // The offset is doubled before the dp conversion: 5 gives topMargin dip2px(10), and -3
        // gives bottomMargin dip2px(6). Only one of the two margins is written per call, so the
        // other keeps its earlier value.
        int arrowOffsetY = item.getConfig() != null ? item.getConfig().optInt("arrowOffset") : 0;
        ImageView arrow = (ImageView) findViewById(R.id.arrow);
        // The tint is applied only when the key is present; otherwise the arrow keeps its current
        // tint.
        if (item.getConfig() != null && item.getConfig().has("arrowTintColor")) {
            com.dianping.shield.component.utils.ImageTintUtils.tint(arrow, PMUtils.parseColor(item.getConfig().optString("arrowTintColor")));
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) arrow.getLayoutParams();
        if (arrowOffsetY >= 0) {
            lp.topMargin = ViewUtils.dip2px(getContext(), arrowOffsetY * 2);
        } else {
            lp.bottomMargin = ViewUtils.dip2px(getContext(), -arrowOffsetY * 2);
        }
        arrow.setLayoutParams(lp);


        // When isDP is true, the drawable is replaced with pm_dp_arrow; otherwise the layout's own
        // arrow image stays.
        if (PMUtils.isDP()) {
            arrow.setImageResource(R.drawable.pm_dp_arrow);
        }

        // Runs after itemInfo is assigned because it reads itemInfo.actions.
        setupContextMenuListeners();
        PMViewUtils.setPicassoViewParentClip(picassoView);
    }

    private void setupContextMenuListeners() {
        // With no actions, any long-click listener from an earlier apply is cleared, and the
        // overlay's click listener is left as it was.
        if (itemInfo.actions == null || itemInfo.actions.size() <= 0) {
            this.setOnLongClickListener(null);
            return;
        }
        // A tap on the overlay outside the buttons dismisses the menu.
        actionContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideActionMenu();
            }
        });
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showActionMenu();
                // Returning true marks the long press as consumed.
                return true;
            }
        });
    }

    /**
     * Called by a tap on the overlay, by every action button, and by another cell's
     * showActionMenu.
     */
    public void hideActionMenu() {
        cellContainer.setAlpha(1.0f);
        actionContainer.setVisibility(GONE);
    }

    public void showActionMenu() {
        // Only one cell of the agent shows its action menu at a time
        if (holoAgent instanceof DynamicAgent) {
            ArrowCellView lastView = ((DynamicAgent) holoAgent).normalViewWithContextMenu;
            // If lastView is this same cell, it is hidden here and reopened by the steps below.
            if (lastView != null) {
                lastView.hideActionMenu();
            }
            ((DynamicAgent) holoAgent).normalViewWithContextMenu = this;
        }

        cellContainer.setAlpha(0.5f);
        actionContainer.setVisibility(VISIBLE);
        // The overlay takes cellContainer's current laid-out size, which is 0 before the first
        // layout.
        ViewGroup.LayoutParams lp = actionContainer.getLayoutParams();
        lp.width = cellContainer.getWidth();
        lp.height = cellContainer.getHeight();
        actionContainer.setLayoutParams(lp);

        // Clears the buttons from the previous opening so that repeated long presses don't stack
        // them.
        actionContainer.removeAllViews();
        // The button side is 70dp, capped at the cell height so that square buttons fit
        // vertically.
        int maxWidth = ViewUtils.dip2px(getContext(), 70.0f);
        if (cellContainer.getHeight() < maxWidth) {
            maxWidth = cellContainer.getHeight();
        }
        // Spread the action buttons evenly across the cell width
        int gap = (lp.width - maxWidth * itemInfo.actions.size()) / (itemInfo.actions.size() + 1);
        // Example: width 300px, side 70px and 2 actions give gap = (300 - 140) / 3 = 53, so each
        // button gets 26px on both sides after integer halving.
        for (ActionParams param : itemInfo.actions) {
            createActionItem(param,maxWidth , gap / 2);
        }
    }

    /**
     * minWidth sets both the width and the height of the button, and gap sets both its left and
     * right margins.
     */
    public View createActionItem(final ActionParams actionParams, int minWidth, int gap) {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cornerDa = new GradientDrawable();
        // subtitle is parsed as the button's fill color.
        cornerDa.setColor(PMUtils.parseColor(actionParams.subtitle));
        // The 35dp radius is half the uncapped 70dp side, so full-size buttons are circles.
        cornerDa.setCornerRadius(ViewUtils.dip2px(getContext(), 35.0f));

        container.setBackground(cornerDa);
        container.setGravity(Gravity.CENTER);
        // scheme carries a data-URI icon, shown at 21dp square with a 3.5dp gap above the title.
        if (!android.text.TextUtils.isEmpty(actionParams.scheme)) {
            ImageView button = new ImageView(getContext());
            loadBase64Image(button, actionParams.scheme);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewUtils.dip2px(getContext(), 21.0f),ViewUtils.dip2px(getContext(), 21.0f));
            lp.bottomMargin = ViewUtils.dip2px(getContext(), 3.5f);
            container.addView(button, lp);
        }
        if (!android.text.TextUtils.isEmpty(actionParams.title)) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView tx = new TextView(getContext());
            tx.setText(actionParams.title);
            tx.setTextColor(Color.WHITE);
            tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            container.addView(tx, lp);
        }
        LinearLayout.LayoutParams linearpar = new LinearLayout.LayoutParams(minWidth, minWidth);
        container.setLayoutParams(linearpar);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is hidden before the agent call and before any removal.
                hideActionMenu();
                // label names the agent method to call; an empty label skips the call, but a
                // destructive removal below still runs.
                if (!android.text.TextUtils.isEmpty(actionParams.label)) {
                    ItemModel model = itemInfo.getItemModel();
                    JSONObject userData = model.data;
                    JSONObject dataObject = new JSONObject();
                    // The payload is {row, section, data, context}; a missing "data" key or a null
                    // context becomes an empty object, and any JSONException is ignored.
                    try {
                        dataObject.put("row", row);
                        dataObject.put("section", section);
                        dataObject.put("data", userData.has("data") ? userData.opt("data") : new JSONObject());
                        dataObject.put("context", model.context != null ? model.context : new JSONObject());
                    } catch (JSONException ignored) {
                    }
                    // Only agents implementing MethodCaller receive the call; other agents get
                    // nothing.
                    if (holoAgent instanceof MethodCaller) {
                        ((MethodCaller) holoAgent).callMethod(actionParams.label, dataObject);
                    }
                }
                // A Destructive style removes this cell through the item's delegate, using this
                // view's section and row.
                if (PMConstant.ContextActionStyle.Destructive == actionParams.style) {
                    itemInfo.delegate.removeCellItem(itemInfo, section, row);
                }
            }
        });
        ((LinearLayout.LayoutParams) container.getLayoutParams()).leftMargin = gap;
        ((LinearLayout.LayoutParams) container.getLayoutParams()).rightMargin = gap;
        // Buttons are appended in the order of itemInfo.actions.
        actionContainer.addView(container);
        return container;
    }

    // Decodes a "data:image/<type>;base64,<data>" URI into the image view
    private void loadBase64Image(ImageView imageview, String schema) {
        // find() allows text before the URI; the type is matched lazily up to the first
        // ";base64,", and the payload runs to the next whitespace.
        Pattern pattern = Pattern.compile("data:image/(\\S+?);base64,(\\S+)");
        Matcher m = pattern.matcher(schema);
        // When nothing matches, the image view is left unchanged.
        if(m.find()){
            String type=m.group(1);
            String b64=m.group(2);
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(b64)) {
                return;
            }
            // Bad base64 is caught and printed; if the bytes don't decode to an image,
            // decodeByteArray returns null and the view's image is cleared.
            try {
                byte[] bytes = android.util.Base64.decode(b64, android.util.Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imageview.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
