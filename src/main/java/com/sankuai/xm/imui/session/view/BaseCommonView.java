/*
 * Builds one row of the message list around a content view supplied by a subclass, and routes taps
 * and long presses to the host's adapters. The constructor inflates the common frame and collects
 * three side views. bindMessage is called once to store the adapters, inflate and attach the
 * content view, let initSubViews find its children and install the listeners; setMessage is then
 * called for each message shown, storing the item, running bindView and refreshing every side
 * view. The listeners read the messageItem field when an event fires, so they act on the message
 * last given to setMessage.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.processors.MarkupParser;
import com.sankuai.xm.imui.common.view.message.MsgSideView;
import com.sankuai.xm.imui.session.SessionConfigProvider;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.event.model.MultipleSelectedMsgEvent;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the message list: the time, the sender's avatar and name, the bubble holding the
 * message's own content view, and the side views (sending/failed beside the bubble, read state
 * inside, failure tip below). A subclass gives the content layout, finds its views and fills
 * them in bindView; an own message sits on the right.
 *
 * @param <M> the message kind
 * @param <A> its extra adapter
 */
public abstract class BaseCommonView<M extends IMMessage, A extends IExtraAdapter> extends LinearLayout {
    /**
     * Set only by setMessage and read by the listeners when an event fires, so a reused row acts
     * on its current message.
     */
    protected SessionMessageItem<M> messageItem;
    /**
     * Filled by the constructor with the status, inner and bottom side views, in that order;
     * setMessage updates each of them.
     */
    protected final List<MsgSideView> sideViews = new ArrayList<>();
    protected int radius;
    protected ICommonAdapter commonAdapter;
    protected A extraAdapter;
    private MarkupParser markupParser;
    private int state;

    private final TextView timeView;
    private final TextView nameView;
    private final ImageView leftAvatar;
    private final ImageView rightAvatar;
    private final LinearLayout body;
    private final View bubble;
    private final View statusView;
    private final ViewGroup contentContainer;

    public BaseCommonView(Context context) {
        this(context, null);
    }

    public BaseCommonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCommonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.xm_sdk_msg_row_bg);
        inflate(context, R.layout.xm_sdk_msg_common, this);
        timeView = (TextView) findViewById(R.id.xm_sdk_msg_time);
        nameView = (TextView) findViewById(R.id.xm_sdk_msg_name);
        leftAvatar = (ImageView) findViewById(R.id.xm_sdk_msg_avatar_left);
        rightAvatar = (ImageView) findViewById(R.id.xm_sdk_msg_avatar_right);
        body = (LinearLayout) findViewById(R.id.xm_sdk_msg_body);
        bubble = findViewById(R.id.xm_sdk_msg_bubble);
        statusView = findViewById(R.id.xm_sdk_msg_status_side);
        contentContainer = (ViewGroup) findViewById(R.id.xm_sdk_msg_content);
        // The casts require these three layout ids to be MsgSideView instances; statusView is also
        // kept so bindView can position it against the bubble.
        sideViews.add((MsgSideView) statusView);
        sideViews.add((MsgSideView) findViewById(R.id.xm_sdk_msg_inner_side));
        sideViews.add((MsgSideView) findViewById(R.id.xm_sdk_msg_bottom_side));
    }

    protected abstract int getContentLayoutResourceId();

    protected abstract void initSubViews(View contentView, SessionMessageItem<M> messageItem);

    protected A wrapAdapter(A adapter) {
        return adapter;
    }

    /**
     * The content was tapped and no adapter took it.
     */
    protected void openLink(View view) {
    }

    /**
     * Builds the view for its first message: the adapters, the content view.
     */
    @SuppressWarnings("unchecked")
    public void bindMessage(SessionMessageItem<M> item, ICommonAdapter common, IExtraAdapter extra) {
        commonAdapter = common;
        // The generic cast is unchecked; wrapAdapter lets a subclass wrap the host's adapter,
        // which may be null.
        extraAdapter = wrapAdapter((A) extra);
        // Inflating with attachToRoot false returns the content view itself while still taking
        // layout params from the container, so it is added by hand. A second call would add a
        // second content view, so this runs once per row.
        View content = LayoutInflater.from(getContext()).inflate(getContentLayoutResourceId(), contentContainer, false);
        contentContainer.addView(content);
        initSubViews(content, item);
        bubble.setOnClickListener(new OnClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onClick(View v) {
                SessionConfigProvider provider = SessionConfigProvider.from(getContext());
                // In multi-select mode a tap flips the selection instead of opening anything;
                // setActivated mirrors it for the row's look and the event carries the new state.
                if (provider != null && provider.isInMultiSelectMode()) {
                    messageItem.setSelected(!messageItem.isSelected());
                    setActivated(messageItem.isSelected());
                    provider.postEvent(MultipleSelectedMsgEvent.create(messageItem.isSelected(), messageItem.getMessage()));
                } else if (extraAdapter == null || !extraAdapter.onClick(v, messageItem)) {
                    openLink(v);
                }
            }
        });
        bubble.setOnLongClickListener(new OnLongClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public boolean onLongClick(View v) {
                SessionConfigProvider provider = SessionConfigProvider.from(getContext());
                if (provider != null && provider.isInMultiSelectMode()) {
                    // Consumes the long press so no menu appears while selecting.
                    return true;
                }
                // && binds tighter than ||, so the extra adapter is asked first and the common
                // adapter only if it declines; with both missing or declining the press is left
                // unhandled.
                return extraAdapter != null && extraAdapter.onLongClick(v, messageItem)
                        || commonAdapter != null && commonAdapter.onMsgLongClick(v, messageItem);
            }
        });
        OnClickListener avatarClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commonAdapter != null) {
                    commonAdapter.onAvatarClick(v, messageItem);
                }
            }
        };
        leftAvatar.setOnClickListener(avatarClick);
        rightAvatar.setOnClickListener(avatarClick);
    }

    public void setMessage(SessionMessageItem<M> item) {
        // Stored before bindView so subclasses and the listeners see the new item.
        messageItem = item;
        bindView(item);
        for (MsgSideView sideView : sideViews) {
            sideView.setMessage(item);
            sideView.updateStatus(item);
            sideView.updateReceipt(item);
        }
    }

    /**
     * Fills the row in for the message; subclasses fill their content after calling this.
     */
    public void bindView(SessionMessageItem<M> item) {
        // A direction of 1 is treated as the user's own message: right avatar, content aligned to
        // the end.
        boolean own = item.getMessage().getDirection() == 1;
        leftAvatar.setVisibility(own ? GONE : VISIBLE);
        rightAvatar.setVisibility(own ? VISIBLE : GONE);
        body.setGravity(own ? android.view.Gravity.END : android.view.Gravity.START);
        nameView.setText(item.getRemark());
        // The name shows only for messages not sent by the user whose category is 2.
        nameView.setVisibility(!own && item.getMessage().getCategory() == 2 ? VISIBLE : GONE);
        RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
        RelativeLayout.LayoutParams bubbleParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
        // Each branch removes the other branch's rule first: rows are reused for both sides, and
        // leaving both rules would place each view right of the other, a circular dependency that
        // RelativeLayout rejects. Own message: the status sits left of the bubble; others: right
        // of it.
        if (own) {
            statusParams.removeRule(RelativeLayout.RIGHT_OF);
            bubbleParams.addRule(RelativeLayout.RIGHT_OF, statusView.getId());
        } else {
            bubbleParams.removeRule(RelativeLayout.RIGHT_OF);
            statusParams.addRule(RelativeLayout.RIGHT_OF, bubble.getId());
        }
        bubble.setBackgroundResource(own ? R.drawable.xm_sdk_bubble_own : R.drawable.xm_sdk_bubble_other);
        // Restores the selection look, since a reused row may still carry the previous item's
        // state.
        setActivated(item.isSelected());
        // DateFormat reads the stamp as epoch milliseconds; the pattern gives two-digit month and
        // day, then 24-hour time.
        timeView.setText(DateFormat.format("MM-dd HH:mm", item.getSts()));
    }

    public SessionMessageItem<M> getMessage() {
        return messageItem;
    }

    public void setShowTimeStamp(boolean show) {
        // bindView leaves the time's visibility alone, so the caller decides per row whether it
        // shows.
        timeView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setMarkupParser(MarkupParser markupParser) {
        this.markupParser = markupParser;
    }

    public MarkupParser getMarkupParser() {
        return markupParser;
    }

    /**
     * The state of the message's file: 3 loading, 4 failed.
     */
    protected void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
