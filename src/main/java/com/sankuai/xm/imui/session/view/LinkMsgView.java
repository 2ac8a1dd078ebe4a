/*
 * Renders a link chat message as a card with a title, detail text, a kind label and an optional
 * picture, and opens the link when tapped. bindView lets the base class bind first, then fills the
 * title and derives the detail text. It then reads the message's extension JSON to decide between
 * an external link and a merged chat record, which sets the label and whether a picture is loaded.
 * The supplied adapter is wrapped in a decorator together with a default LinkMsgAdapter.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.ErrorReporter;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.view.adapter.ILinkMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.LinkMsgAdapter;
import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.monitor.statistics.StatisticsReporter;

import org.json.JSONObject;

public class LinkMsgView extends BaseCommonView<LinkMessage, ILinkMsgAdapter> {
    private View picView;
    private TextView titleView;
    private TextView detailView;
    private TextView kindView = null;

    public LinkMsgView(Context context) {
        super(context);
    }

    @Override
    protected int getContentLayoutResourceId() {
        return R.layout.xm_sdk_chat_link_msg;
    }

    @Override
    protected void initSubViews(View contentView, SessionMessageItem<LinkMessage> messageItem) {
        // bindView uses these four fields without null checks, so the layout must contain every
        // one of these ids.
        picView = contentView.findViewById(R.id.xm_sdk_img_chat_single_link_pic);
        titleView = (TextView) contentView.findViewById(R.id.xm_sdk_tv_chat_single_link_title);
        detailView = (TextView) contentView.findViewById(R.id.xm_sdk_img_chat_single_link_detail);
        kindView = (TextView) contentView.findViewById(R.id.xm_sdk_other_msg_kind);
    }

    @Override
    protected ILinkMsgAdapter wrapAdapter(ILinkMsgAdapter ilinkMsgAdapter) {
        return new LinkAdapterDecorator(ilinkMsgAdapter, new LinkMsgAdapter());
    }

    @Override
    protected void openLink(View view) {

        // A null or empty link does nothing; otherwise the title is passed along with the link.
        if (!TextUtils.isEmpty(messageItem.getMessage().getLink())) {
            ViewUtils.showMessage(getContext(), messageItem.getMessage().getLink(), messageItem.getMessage().getTitle());
        }
    }

    @Override
    public void bindView(SessionMessageItem<LinkMessage> messageItem) {
        super.bindView(messageItem);

        titleView.setText(messageItem.getMessage().getTitle());
        String content = messageItem.getMessage().getContent();
        // Detail text falls back from content to link, then to "", so the later contains and trim
        // never see null. For example, empty content with link "a:b" shows "a：b".
        if (TextUtils.isEmpty(content)) {
            content = messageItem.getMessage().getLink();
            if (content == null) {
                content = "";
            }
        }
        // ASCII colons become full-width colons; as a regex, ":" matches only itself.
        if (content.contains(":")) {
            content = content.replaceAll(":", "：");
        }
        detailView.setText(content.trim());
        detailView.setVisibility(View.VISIBLE);
        // Defaults to an external link. Only an isMergeMessage value of "true", in any letter
        // case, turns this off, and a parse failure is reported and keeps the default.
        boolean isOutLink = true;
        try {
            String extension = messageItem.getMessage().getExtension();
            if(!TextUtils.isEmpty(extension)){
                JSONObject jsonExt = new JSONObject(extension);
                String isMergeMessage = jsonExt.optString("isMergeMessage");
                isOutLink = !("true".equalsIgnoreCase(isMergeMessage));
            }
        } catch (Exception e) {
            StatisticsReporter.reportException("imui", "LinkMsgView::bindView", e);
            ErrorReporter.report(e);
            isOutLink = true;
        }
        if (isOutLink) {
            picView.setVisibility(View.VISIBLE);
            kindView.setText(R.string.xm_sdk_msg_link_kind_out_link);
            String url = messageItem.getMessage().getImage();
            if (!TextUtils.isEmpty(url) && url.endsWith("favicon.ico") && !StringUtils.isHttpUrl(url)) {
                url = "http://" + url;
            }
            ImageLoader.load(url)
                    .setType(1)
                    .setErrorImage(R.drawable.xm_sdk_chat_ic_link_default_picture)
                    .setPlaceholder(R.drawable.xm_sdk_img_default)
                    .into(picView);
        } else {
            // Chat records hide the picture and load no image.
            picView.setVisibility(View.GONE);
            kindView.setText(R.string.xm_sdk_msg_link_kind_chat_record);
        }
    }

    /**
     * Adds no members; it only binds ILinkMsgAdapter to the decorator base with the given default
     * adapter.
     */
    private final class LinkAdapterDecorator extends ExtraMsgAdapterDecorator<ILinkMsgAdapter> implements ILinkMsgAdapter {

        LinkAdapterDecorator(ILinkMsgAdapter iLinkMsgAdapter, @NonNull ILinkMsgAdapter def) {
            super(iLinkMsgAdapter, def);
        }
    }

}
