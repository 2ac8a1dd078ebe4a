/*
 * Base view for chat messages that carry a file. onFileStatusChanged normalizes progress by
 * transfer status. It updates the view state, file status and progress only when the event's path
 * equals the message's transfer path. It then notifies every side view in either case. setProgress
 * stores progress on the message item, and buildHeaders builds the request headers used to fetch
 * the file.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.annotation.IntRange;
import android.util.AttributeSet;

import com.sankuai.xm.file.proxy.FileProxyUtils;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.imui.common.util.DisplayUtils;
import com.sankuai.xm.imui.common.view.message.MsgSideView;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

import java.util.HashMap;

/**
 *
 * 带有附件的消息体，比如图片、视频等等
 *
 * 处理文件状态
 *
 * <M> 媒体消息
 * <CA> 扩展适配器
 */
public abstract class MediaMsgView<M extends MediaMessage, CA extends IExtraAdapter<M>> extends BaseCommonView<M, CA> {

    public MediaMsgView(Context context) {
        this(context, null);
    }

    public MediaMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Corner radius is 5 dp converted to pixels for the current display.
        radius = DisplayUtils.dp2px(context, 5);
    }

    @CallSuper
    public void onFileStatusChanged(String path, int status, @IntRange(from = 0, to = 100) int progress) {
        // 根据文件状态修正进度
        switch (status) {
            // For example, status 4 with progress 60 becomes 0. Statuses other than 3, 4, 7 and 8
            // keep the given value.
            case 3:
            case 8:
                progress = 100;
                break;
            case 4:
            case 7:
                progress = 0;
                break;
            default:
                break;
        }
        // Events for other files change nothing on this message.
        if (path.equals(messageItem.getMessage().getTransferPath())) {
            // Only statuses 2 and 4 change the view state, to 3 and 4 respectively.
            switch (status) {
                case 2:
                    setState(3);
                    break;
                case 4:
                    setState(4);
                    break;
            }
            messageItem.getMessage().setFileStatus(status);
            setProgress(progress);
        }
        // Side views are refreshed even when the path did not match.
        for (MsgSideView msgSideView : sideViews) {
            msgSideView.onMessageChanged(messageItem);
        }
    }

    @CallSuper
    public void setProgress(@IntRange(from = 0, to = 100) int progress) {
        messageItem.setProgress(progress);
    }

    protected HashMap<String, String> buildHeaders(MediaMessage message, Uri uri) {
        // A null uri returns null rather than an empty map.
        HashMap<String, String> headers = null;
        if (uri != null) {
            // The proxy headers are copied into a new map before the file token is added under
            // X-Xmftk.
            headers = new HashMap<>(FileProxyUtils.getRequestHeaders(uri.toString(), FileProxyUtils.getRequestTag(uri.toString())));
            headers.put("X-Xmftk", message.getFileToken());
        }
        return headers;
    }
}
