/*
 * Base for the input bar's controls. The constructor inflates the plugin's view, the icon by
 * default, and routes taps on it to onPluginClick. SendPanel later injects itself through
 * setSendPanel, so getSendPanel is null until the bar is bound. requestPermissions delivers its
 * answer through onRequestPermissionsResult, which subclasses override.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sankuai.xm.base.util.permission.PermissionUtils;
import com.sankuai.xm.imui.common.panel.SendPanel;

/**
 * One control of the send panel's input bar: its view (by default its icon) and what a tap on it
 * does; it may ask for permissions first.
 */
public abstract class BasePlugin extends FrameLayout {
    protected Context context;
    private SendPanel sendPanel;
    private View pluginView;

    public BasePlugin(Context context) {
        this(context, null, 0);
    }

    public BasePlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // inflateView runs inside this constructor, before a subclass's own fields are set, so an
        // override may only use its arguments and the context.
        pluginView = inflateView(LayoutInflater.from(context), this);
        // With a null view, nothing is added and taps do nothing.
        if (pluginView != null) {
            addView(pluginView);
            pluginView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPluginClick();
                }
            });
        }
    }

    /**
     * The default view is an ImageView with getPluginIcon as its image and getPluginName as its
     * accessibility label. A subclass that overrides this doesn't use those two values.
     */
    protected View inflateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(getPluginIcon());
        icon.setContentDescription(getPluginName());
        return icon;
    }

    protected abstract void onPluginClick();

    protected abstract String getPluginName();

    protected abstract int getPluginIcon();

    protected void setPluginFocusable(boolean focusable) {
        setFocusable(focusable);
        if (pluginView != null) {
            pluginView.setFocusable(focusable);
        }
    }

    public void setSendPanel(SendPanel sendPanel) {
        this.sendPanel = sendPanel;
    }

    public SendPanel getSendPanel() {
        return sendPanel;
    }

    /**
     * Asks for the permissions (with rationale first); the result comes to
     * onRequestPermissionsResult with requestCode, at once when all are granted already.
     */
    protected void requestPermissions(final int requestCode, final String[] permissions, String rationale) {
        // The granted array is only handed on when every permission is already held, so filling
        // each slot with PERMISSION_GRANTED matches what is true then.
        int[] granted = new int[permissions.length];
        boolean all = true;
        for (int i = 0; i < permissions.length; i++) {
            // The loop doesn't stop early, so every permission is checked and every slot is
            // filled. An empty array leaves all true, and the result arrives at once.
            all &= PermissionUtils.hasPermission(getContext(), permissions[i]);
            granted[i] = PackageManager.PERMISSION_GRANTED;
        }
        if (all) {
            onRequestPermissionsResult(requestCode, permissions, granted);
            return;
        }
        PermissionUtils.requestPermissionsForResult(permissions, rationale, new PermissionUtils.PermissionResultHandler() {
            @Override
            public boolean handlePermissionResult(String[] permissions, int[] grantResults) {
                // The handler returns true after passing the system's real grant results on with
                // the same requestCode.
                onRequestPermissionsResult(requestCode, permissions, grantResults);
                return true;
            }
        });
    }

    /**
     * Does nothing by default. A subclass overrides it to act on the requestCode it passed.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
