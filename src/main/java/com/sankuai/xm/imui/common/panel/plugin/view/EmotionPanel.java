/*
 * Shows the emoji of the shared emotion processor in a grid of image cells and inserts the tapped
 * emoji's text into the input editor of the enclosing SendPanel. createPagerAdapter gathers the
 * emoji once into a list that the item provider reads for both its count and its binding. A click
 * then climbs the view tree with findSendPanel at tap time, so the panel is looked up only when it
 * is needed.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.sankuai.xm.imui.common.entity.ImageInfo;
import com.sankuai.xm.imui.common.panel.SendPanel;
import com.sankuai.xm.imui.common.processors.ProcessorFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji of the kit's emoji list in pages of 7 x 3; a tap puts the emoji's key into the send
 * panel's text field.
 */
public class EmotionPanel extends PanelOptionView {

    public EmotionPanel(Context context) {
        super(context);
    }

    @Override
    protected TabAdapter createTabAdapter() {
        return null;
    }

    @Override
    protected GridPagerAdapter createPagerAdapter(int page) {
        // Only groups whose count is 1 contribute their items, in list order; a null group list
        // leaves the grid empty, since getCount then returns 0.
        final List<ImageInfo.ImageItem> items = new ArrayList<>();
        List<ImageInfo> groups = ProcessorFactory.getInstance().getEmotionProcessor(getContext()).getEmojiEntities();
        if (groups != null) {
            for (ImageInfo group : groups) {
                if (group.count == 1) {
                    items.addAll(group.items);
                }
            }
        }
        return new GridPagerAdapter().setColumns(7).setRows(3).setOptionProvider(new PanelItemProvider<PanelItemProvider.BaseHolder>() {
            @Override
            public PanelItemProvider.BaseHolder createItem(ViewGroup parent, int position) {
                return new PanelItemProvider.BaseHolder(new ImageView(parent.getContext()));
            }

            @Override
            public void bindItem(PanelItemProvider.BaseHolder item, int position) {
                final ImageInfo.ImageItem emoji = items.get(position);
                ImageView view = (ImageView) item.itemView;
                view.setImageResource(emoji.icon);
                view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The listener is set again on every bind and captures this position's emoji, so a
                // reused cell inserts the emoji it now shows.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        SendPanel sendPanel = findSendPanel();
                        // Outside a SendPanel, or without an input editor plugin, the tap does
                        // nothing.
                        if (sendPanel != null && sendPanel.getInputEditorPlugin() != null) {
                            sendPanel.getInputEditorPlugin().insertText(emoji.text);
                        }
                    }
                });
            }

            @Override
            public int getCount() {
                return items.size();
            }
        });
    }

    /**
     * Walks up the parents until one is a SendPanel; returns null when the root is reached first.
     */
    private SendPanel findSendPanel() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof SendPanel)) {
            parent = parent.getParent();
        }
        return (SendPanel) parent;
    }
}
