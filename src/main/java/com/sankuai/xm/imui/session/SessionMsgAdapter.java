/*
 * Feeds a list of session message items to an Android list view, creating or reusing one message
 * view per row. The constructor gives each built-in view type except 16 a position in
 * msgTypeIndex. When the session view supplies a general-message extra adapter for type 16, the
 * constructor also numbers that adapter's own types in extraTypeIndex. getViewTypeOf turns each
 * item into a position in that combined numbering, times three, plus an offset taken from the
 * item's flag. getView uses this value, together with the session params, to decide whether a
 * recycled view fits and which view type to build. The adapter may replace entries in the message
 * list with unknown-message copies.
 */
package com.sankuai.xm.imui.session;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.imui.common.processors.ContentProcessor;
import com.sankuai.xm.imui.common.processors.MarkupParser;
import com.sankuai.xm.imui.common.processors.ProcessorFactory;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.presenter.SessionPresenter;
import com.sankuai.xm.imui.session.view.AudioMsgView;
import com.sankuai.xm.imui.session.view.BaseCommonView;
import com.sankuai.xm.imui.session.view.EmotionMsgView;
import com.sankuai.xm.imui.session.view.ImageMsgView;
import com.sankuai.xm.imui.session.view.MsgViewFactory;
import com.sankuai.xm.imui.session.view.MsgViewType;
import com.sankuai.xm.imui.session.view.UnknownMsgView;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IGeneralMsgAdapter;

import java.util.List;
import java.util.Set;

public class SessionMsgAdapter extends BaseAdapter {
    private Context context;
    private SessionContract.SessionPresenter viewHost;
    private SessionPresenter presenter;
    /**
     * Taken once from viewHost.getMessages() in the constructor; wrapUnknownMessage writes
     * replacement items into this same list.
     */
    private List<SessionMessageItem> msgList;

    /**
     * Maps each view type of the extra adapter to a 0-based position; in the combined numbering
     * these positions come after all of msgTypeIndex's.
     */
    private SparseIntArray extraTypeIndex = new SparseIntArray();
    /**
     * Maps each built-in view type other than 16 to a 0-based position, in the order of
     * MsgViewType.VIEW_TYPES.
     */
    private SparseIntArray msgTypeIndex = new SparseIntArray();
    private SessionContract.SessionView sessionInfo;
    private IGeneralMsgAdapter extraAdapter;

    public SessionMsgAdapter(final Context context, final SessionContract.SessionPresenter viewHost,
            SessionPresenter presenter) {
        this.context = context;
        this.viewHost = viewHost;
        this.presenter = presenter;
        this.msgList = viewHost.getMessages();

        this.sessionInfo = viewHost.getView();

        // These local counters shadow the fields of the same names and hand out consecutive
        // positions.
        int msgTypeIndex = 0;
        int extraTypeIndex = 0;
        // view type 16 (general messages) is served by the extra adapter
        for (final int type : MsgViewType.VIEW_TYPES) {
            if (type != 16) {
                this.msgTypeIndex.put(type, msgTypeIndex++);
            }
        }
        // Only an IGeneralMsgAdapter is kept. Any other adapter, or none, leaves extraAdapter null
        // and extraTypeIndex empty, so every type-16 message falls back to the position of type
        // 18.
        IExtraAdapter extraAdapter = sessionInfo
                .getSafeMsgViewAdapter()
                .getExtraAdapter(16);
        if (extraAdapter instanceof IGeneralMsgAdapter) {
            this.extraAdapter = ((IGeneralMsgAdapter) extraAdapter);
            Set<Integer> extraTypes = this.extraAdapter.getViewTypes();
            if (extraTypes != null) {
                for (int type : extraTypes) {
                    this.extraTypeIndex.put(type, extraTypeIndex++);
                }
            } else {
                // With no declared types, one placeholder entry still reserves a slot in
                // getViewTypeCount; getViewTypeOf then uses extra position 0 for every general
                // message, because the map holds a single entry.
                this.extraTypeIndex.put(0, 0);
            }
        }
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessageAt(position);
    }

    @Override
    public int getViewTypeCount() {
        // Each position has three variants for the flag offsets added in getViewTypeOf, so every
        // value that method returns stays below this count. Example: 10 built-in positions and 2
        // extra ones give (10 + 2) * 3 = 36 types.
        return (this.msgTypeIndex.size() + this.extraTypeIndex.size()) * 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewTypeOf(getMessageAt(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionMessageItem itemData = msgList.get(position);

        if (itemData != null) {
            BaseCommonView itemView = null;
            //是否可复用
            if (convertView instanceof BaseCommonView) {
                itemView = (BaseCommonView) convertView;
                // A recycled view is kept only if the message it last showed maps to the same view
                // type as this item; otherwise a new view is built.
                if (itemView.getMessage() == null
                        || getViewTypeOf(itemView.getMessage()) != getViewTypeOf(itemData)) {
                    itemView = null;
                }
            }

            //如果数据的Type和视图的Type不一致，则需要新建视图
            if (itemView == null) {
                int viewType = MsgViewType.getMsgViewType(itemData.getMessage());
                // Dividing by three strips the flag offset. General messages with no extra
                // adapter, or with an unmapped extra type, also land on type 18's position, and
                // such rows are built as type 18 views.
                int typeIndex = getViewTypeOf(itemData) / 3;
                if (typeIndex == msgTypeIndex.get(18)) {
                    viewType = 18;
                }
                SessionParams sessionParams = null;
                // Without a config provider or its params, every message type counts as supported
                // here.
                SessionConfigProvider configProvider = SessionConfigProvider.from(this.context);
                if (configProvider != null) {
                    sessionParams = configProvider.getSessionParams();
                }
                if (sessionParams != null
                        && !sessionParams.isMsgTypeSupported(itemData.getMessage().getMsgType())) {
                    //消息类型不被支持，禁用Item
                    viewType = 18;
                }
                itemView = MsgViewFactory.create(context, viewType,
                        sessionInfo.getSafeMsgViewAdapter());

                // If the factory returned an UnknownMsgView for a message that is not an
                // UNKnownMessage, the item is swapped before binding.
                itemData = wrapUnknownMessage(itemView, itemData, position);

                // Each new view gets its own parser holding the send panel's emotion processor, or
                // the factory's default one when the panel has none.
                MarkupParser markupParser = new MarkupParser();
                ContentProcessor processor = sessionInfo.getSendPanel().getEmotionProcessor();
                if (processor == null) {
                    processor = ProcessorFactory.getInstance().getEmotionProcessor(context);
                }
                markupParser.addProcessor(processor);

                if (itemView instanceof EmotionMsgView) {
                    ((EmotionMsgView) itemView).setEmotionProcessor(processor);
                } else if (itemView instanceof AudioMsgView) {
                    ((AudioMsgView) itemView).setPresenter(presenter);
                } else if (itemView instanceof ImageMsgView) {
                    ((ImageMsgView) itemView).setPresenter(viewHost);
                }
                itemView.setMarkupParser(markupParser);

                // Binding happens once per created view, using the adapter for the view type
                // actually built; reused views only receive the new message below.
                itemView.bindMessage(itemData, sessionInfo.getSafeMsgViewAdapter().getCommonAdapter(), sessionInfo
                        .getSafeMsgViewAdapter()
                        .getAdapterFor(viewType, itemView));
            }
            //更新数据
            itemData = wrapUnknownMessage(itemView, itemData, position);

            //是否显示时间戳
            itemView.setShowTimeStamp(shouldShowTimeStamp(itemData, position));

            //显示数据
            itemView.setMessage(itemData);

            return itemView;
        }
        // A null item leaves the recycled view, which may itself be null, as the row.
        return convertView;
    }

    public SessionMessageItem getMessageAt(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed above.
        return position;
    }

    //替换消息
    private SessionMessageItem wrapUnknownMessage(BaseCommonView itemView,
            SessionMessageItem itemData,
            int position) {
        //fallback(replace) message if current view does not support type
        if (itemView instanceof UnknownMsgView
                && !(itemData.getMessage() instanceof UNKnownMessage)) {
            // The replacement is built with copyFrom from the original message and converted to an
            // item by the view host. It is then stored at the same position and announced, so
            // later calls see an UNKnownMessage and skip this branch.
            UNKnownMessage unknownMessage = new UNKnownMessage();
            unknownMessage.copyFrom(itemData.getMessage());
            itemData = viewHost.toEntity(unknownMessage);
            msgList.set(position, itemData);
            notifyDataSetChanged();
        }
        return itemData;
    }

    /**
     * Example with 10 built-in positions and 2 extra types: a general message whose extra type has
     * position 1 gets 1 + 10 = 11, then 11 * 3 = 33, and flag 3 makes it 35. A built-in type at
     * position 4 with flag 2 gives 4 * 3 + 1 = 13.
     */
    private int getViewTypeOf(SessionMessageItem itemData) {
        int viewType = MsgViewType.getMsgViewType(itemData.getMessage());
        int index = 0;
        if (viewType == 16) {
            if (extraAdapter != null) {
                int extraType = extraAdapter.getViewType((GeneralMessage) itemData.getMessage());
                // With at most one extra entry, every general message takes extra position 0
                // without a lookup; otherwise an unmapped extra type yields -1.
                index = extraTypeIndex.size() > 1 ? extraTypeIndex.get(extraType, -1) : 0;
                // A result of -1 falls back to type 18's position; a found extra position is
                // shifted past all built-in ones.
                index = index < 0 ? msgTypeIndex.get(18) : index + msgTypeIndex.size();
            } else {
                index = msgTypeIndex.get(18);
            }
        } else {
            index = msgTypeIndex.get(viewType);
        }
        index *= 3;
        // Flag 2 adds 1 and flag 3 adds 2; any other flag keeps offset 0.
        switch (itemData.getFlagF()) {
            case 2:
                ++index;
                break;
            case 3:
                index += 2;
                break;
        }
        return index;
    }

    //是否显示时间戳,现对比前一条消息来判断
    private boolean shouldShowTimeStamp(SessionMessageItem item, int position) {
        // A null item or an out-of-range position gets no timestamp; the first row always gets
        // one.
        if (item != null
                && position < msgList.size()
                && position >= 0) {
            if (position >= 1) {
                final SessionMessageItem previousItem = getMessageAt(position - 1);
                // The timestamp shows when the previous item is null or this item's sts exceeds
                // the previous one's by more than 180000; a gap of exactly 180000 hides it.
                return previousItem == null || item.getSts() - previousItem.getSts() > 60 * 3 * 1000;
            }
            return true;
        }
        return false;
    }

}
