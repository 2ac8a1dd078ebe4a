/*
 * Opens the kit's emoji panel from the input bar through SendPanel.togglePanel. It does nothing
 * until the plugin is bound to a send panel.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.util.AttributeSet;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.panel.plugin.view.EmotionPanel;

/**
 * The emoji button of the input bar: opens the emoji panel in place of the keyboard.
 */
public class EmotionPlugin extends BasePlugin {
    private EmotionPanel panel;

    public EmotionPlugin(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected void onPluginClick() {
        if (getSendPanel() == null) {
            return;
        }
        if (panel == null) {
            // The panel is built once and kept, so a second tap hands togglePanel the same view
            // and the panel closes.
            panel = new EmotionPanel(getContext());
        }
        getSendPanel().togglePanel(panel);
    }

    @Override
    protected String getPluginName() {
        return getResources().getString(R.string.xm_sdk_app_plugin_emotion);
    }

    @Override
    protected int getPluginIcon() {
        return R.drawable.xm_sdk_plugin_emotion;
    }
}
