/*
 * Stacks the adapter's input bar on top of a frame that hosts one plugin panel at a time, which
 * starts hidden. setAdapter rebuilds the children, takes the adapter's emoji processor, and then
 * walks the whole view tree so each BasePlugin learns its panel. Plugins then call back here for
 * the processor, the editor and panel toggling.
 */
package com.sankuai.xm.imui.common.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.panel.plugin.BasePlugin;
import com.sankuai.xm.imui.common.panel.plugin.InputEditorPlugin;
import com.sankuai.xm.imui.common.processors.ContentProcessor;

/**
 * The bar under the messages: the input bar of the adapter, whose plugins (editor, send button,
 * emoji ...) it binds, and below it the panel a plugin opens in place of the keyboard.
 */
public class SendPanel extends LinearLayout {
    private final FrameLayout panelContainer;
    private ContentProcessor emotionProcessor;
    private InputEditorPlugin inputEditorPlugin;

    public SendPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
        panelContainer = new FrameLayout(context);
        panelContainer.setVisibility(GONE);
    }

    public void setAdapter(ISendPanelAdapter adapter) {
        // Clearing first lets a second adapter replace the bar. The panel container is re-added
        // after the bar, so it always sits below it.
        removeAllViews();
        addView(adapter.createInputBar(getContext(), this));
        addView(panelContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The processor is set before plugins are bound, so whenever a bound plugin asks for it,
        // the current adapter's processor is already there.
        emotionProcessor = adapter.getEmotionProcessor(getContext());
        bindPlugins(this);
    }

    /**
     * A depth-first walk over every descendant. If the bar holds more than one InputEditorPlugin,
     * the last one visited becomes the editor.
     */
    private void bindPlugins(View view) {
        if (view instanceof BasePlugin) {
            ((BasePlugin) view).setSendPanel(this);
            if (view instanceof InputEditorPlugin) {
                inputEditorPlugin = (InputEditorPlugin) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                bindPlugins(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public ContentProcessor getEmotionProcessor() {
        return emotionProcessor;
    }

    public InputEditorPlugin getInputEditorPlugin() {
        return inputEditorPlugin;
    }

    /**
     * Shows the panel in place of the keyboard, or hides it when it is the one shown.
     */
    public void togglePanel(View panel) {
        // Toggling compares the exact view instance. So a plugin that reuses one panel view hides
        // it on a second tap, while a new view each time would always show.
        if (panelContainer.getVisibility() == VISIBLE && panelContainer.getChildAt(0) == panel) {
            panelContainer.setVisibility(GONE);
            return;
        }
        panelContainer.removeAllViews();
        panelContainer.addView(panel);
        panelContainer.setVisibility(VISIBLE);
        // The keyboard is hidden when a panel opens. Closing the panel here does not bring it
        // back.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void hidePanel() {
        panelContainer.setVisibility(GONE);
    }
}
