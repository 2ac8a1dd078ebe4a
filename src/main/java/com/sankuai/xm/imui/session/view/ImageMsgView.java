/*
 * Shows an image message by loading a picture into the content ImageView. It uses the thumbnail
 * URL when the message has one, else the local path, and adds a file scheme to bare paths.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.SessionContract;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.integration.imageloader.ImageLoader;

/**
 * An image message: the thumbnail from the file server, or the local file of one being sent.
 */
public class ImageMsgView extends MediaMsgView<ImageMessage, IExtraAdapter<ImageMessage>> {
    private ImageView imageView;
    private SessionContract.SessionPresenter presenter;

    public ImageMsgView(Context context) {
        super(context);
    }

    public void setPresenter(SessionContract.SessionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getContentLayoutResourceId() {
        return R.layout.xm_sdk_chat_image_msg;
    }

    @Override
    protected void initSubViews(View contentView, SessionMessageItem<ImageMessage> messageItem) {
        imageView = (ImageView) contentView.findViewById(R.id.xm_sdk_img_chat_image);
    }

    @Override
    public void bindView(SessionMessageItem<ImageMessage> messageItem) {
        super.bindView(messageItem);
        ImageMessage message = messageItem.getMessage();
        // An empty or null thumbnail URL falls back to the message's path.
        String url = TextUtils.isEmpty(message.getThumbnailUrl()) ? message.getPath() : message.getThumbnailUrl();
        if (!TextUtils.isEmpty(url) && !url.contains("://")) {
            url = "file://" + url;
        }
        // The same default drawable is passed for both the placeholder and the error image.
        ImageLoader.load(url)
                .setPlaceholder(R.drawable.xm_sdk_img_default)
                .setErrorImage(R.drawable.xm_sdk_img_default)
                .into(imageView);
    }
}
