/*
 * Maps a view type to a new, unbound message view.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;

/**
 * Creates the message view of a view type (see MsgViewType).
 */
public class MsgViewFactory {
    public static BaseCommonView create(Context context, int viewType, MsgViewAdapterDecorator adapter) {
        switch (viewType) {
            case 1:
                return new TextMsgView(context);
            case 2:
                return new AudioMsgView(context);
            case 4:
                return new ImageMsgView(context);
            case 6:
                return new LinkMsgView(context);
            case 11:
                return new EmotionMsgView(context);
            // Every other type, including 16 and 18 from MsgViewType, gets UnknownMsgView;
            // bindMessage and setMessage must still be called on the result.
            default:
                return new UnknownMsgView(context);
        }
    }
}
