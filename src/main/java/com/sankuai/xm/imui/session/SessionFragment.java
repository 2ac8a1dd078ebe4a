/*
 * Builds the session screen around a SessionConfigProvider that it attaches to the activity in
 * onCreate, so views and widgets can find the params, status adapter and event bus from their own
 * context. onCreateView assembles the list, send panel and footer. Unless a presenter was set
 * beforehand, it also creates and starts a SessionPresenter. The presenter calls back through the
 * SessionView methods to redraw or scroll the list, and getItems hands out the presenter's message
 * list. Bus events switch multi-select mode, which swaps the send panel for the footer widgets.
 * Teardown runs in two steps: view-level parts in onDestroyView, the provider in onDestroy.
 */
package com.sankuai.xm.imui.session;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sankuai.xm.base.callback.EventCallback;
import com.sankuai.xm.base.db.state.DbState;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.base.BaseFragment;
import com.sankuai.xm.imui.common.panel.SendPanel;
import com.sankuai.xm.imui.common.panel.adapter.DefaultSendPanelAdapter;
import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.util.KeyboardHeightListener;
import com.sankuai.xm.imui.common.widget.WidgetContainer;
import com.sankuai.xm.imui.session.entity.HistoryQueryParam;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.event.model.ForwardMessageEvent;
import com.sankuai.xm.imui.session.event.model.MultipleSelectedMsgEvent;
import com.sankuai.xm.imui.session.presenter.SessionPresenter;
import com.sankuai.xm.imui.session.view.MediaMsgView;
import com.sankuai.xm.imui.session.view.MsgViewAdapterDecorator;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.ICommonStatusAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.MsgViewAdapter;
import com.sankuai.xm.imui.session.widget.MsgListFooterWidgetPenal;
import com.sankuai.xm.imui.session.widget.SessionWidgetData;

import java.util.List;

/**
 * The chat screen of the current session: the message list, the send panel (its input bar from
 * getSendPanelAdapter), the keyboard height kept for the panel, and the multi-select footer.
 * A host subclass changes the send panel and the message views through the two adapters.
 */
public class SessionFragment extends BaseFragment implements SessionContract.SessionView, SessionWidgetData {
    /**
     * The presenter the view talks to: either one given through setPresenter before onCreateView,
     * or defaultPresenter.
     */
    private SessionContract.SessionPresenter presenter;
    /**
     * Set only when this fragment created the presenter itself. Start, history paging on scroll
     * and paging on database open all run only through it, so they are skipped when the presenter
     * came from outside.
     */
    private SessionPresenter defaultPresenter;
    private SessionId sessionId;
    private SessionConfigProvider configProvider;
    private MsgViewAdapterDecorator msgViewAdapter;
    /**
     * One object for the life of the fragment; the presenter rewrites its sts and msgId on each
     * history query.
     */
    private final HistoryQueryParam historyQueryParam = new HistoryQueryParam();
    private ListView listView;
    private SessionMsgAdapter adapter;
    private SendPanel sendPanel;
    private MsgListFooterWidgetPenal footer;
    private KeyboardHeightListener keyboardListener;

    public ISendPanelAdapter getSendPanelAdapter() {
        return new DefaultSendPanelAdapter();
    }

    public IMsgViewAdapter getMsgViewAdapter() {
        return new MsgViewAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionId = SessionCenter.getInstance().getCurrentSession();
        // With no arguments the params are null, and the provider's constructor falls back to
        // default SessionParams.
        SessionParams params = getArguments() != null ? (SessionParams) getArguments().getParcelable(SessionActivity.EXTRA_PARAMS) : null;
        configProvider = new SessionConfigProvider(params);
        // Attached before any view exists, so views inflated with the activity's context, or a
        // wrapper of it, find this provider through from.
        configProvider.attach(getActivity());
        msgViewAdapter = new MsgViewAdapterDecorator(getMsgViewAdapter());
        ICommonAdapter common = msgViewAdapter.getCommonAdapter();
        // The status adapter is shared only when the common adapter implements
        // ICommonStatusAdapter; otherwise views get null from getStatusAdapter.
        configProvider.setStatusAdapter(common instanceof ICommonStatusAdapter ? (ICommonStatusAdapter) common : null);
        // Registered for the main thread because the callback changes views. Only a selection made
        // while not yet in multi-select mode starts it, with the event's message preselected;
        // unselect events are ignored here.
        configProvider.register(MultipleSelectedMsgEvent.class, new EventCallback<MultipleSelectedMsgEvent>() {
            @Override
            public void onEvent(MultipleSelectedMsgEvent event) {
                if (!configProvider.isInMultiSelectMode() && event.isSelected()) {
                    setMultiSelectMode(true, event.getMessage());
                }
            }
        }, true);
        // A forward ends multi-select mode; a forward outside that mode changes nothing.
        configProvider.register(ForwardMessageEvent.class, new EventCallback<ForwardMessageEvent>() {
            @Override
            public void onEvent(ForwardMessageEvent event) {
                if (configProvider.isInMultiSelectMode()) {
                    setMultiSelectMode(false, null);
                }
            }
        }, true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.xm_sdk_fragment_session, container, false);
        // Without a current session the bare layout is returned and no view field is set. This is
        // why refresh and the presenter callbacks check adapter or listView for null.
        if (sessionId == null) {
            return root;
        }
        listView = (ListView) root.findViewById(R.id.xm_sdk_msg_list);
        footer = (MsgListFooterWidgetPenal) root.findViewById(R.id.xm_sdk_msg_footer);
        sendPanel = new SendPanel(getContext());
        sendPanel.setAdapter(getSendPanelAdapter());
        ((ViewGroup) root.findViewById(R.id.xm_sdk_send_panel_container)).addView(sendPanel);
        // A presenter set through setPresenter before this point is kept, and no default one is
        // made.
        if (presenter == null) {
            defaultPresenter = new SessionPresenter(this, sessionId, configProvider.getSessionParams());
            presenter = defaultPresenter;
        }
        adapter = new SessionMsgAdapter(getContext(), presenter, defaultPresenter);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scrolling stopped with the first row visible, so the next older page is loaded.
                if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && defaultPresenter != null) {
                    defaultPresenter.queryHistory(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        keyboardListener = new KeyboardHeightListener(getActivity());
        keyboardListener.setSaveKeyboardHeight(true);
        // Started last, after the list and adapter exist; the presenter's results reach the view
        // through runnables posted to the main thread.
        if (defaultPresenter != null) {
            defaultPresenter.start();
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // Released in this order: keyboard listener, then presenter, then footer widgets. The
        // default presenter's release drops its view reference, so results posted later stop
        // reaching this fragment.
        if (keyboardListener != null) {
            keyboardListener.release();
        }
        if (presenter != null) {
            presenter.release();
        }
        if (footer != null) {
            footer.uninstallWidgets();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // detach removes the activity's mapping only if it still points to this provider, and it
        // clears every event subscription.
        configProvider.detach(getActivity());
        super.onDestroy();
    }

    private void setMultiSelectMode(boolean on, IMMessage first) {
        // The flag is set before redrawing, so rows that read isInMultiSelectMode through the
        // provider see the new mode.
        configProvider.setMultiSelectMode(on);
        for (SessionMessageItem item : getItems()) {
            // On entry only the row whose uuid matches the first message is selected: selecting
            // message A marks A and clears every other row. On exit every row is cleared.
            item.setSelected(on && first != null && item.getUuid().equals(first.getMsgUuid()));
        }
        if (on) {
            // Footer widgets get this fragment as their data host, and they are uninstalled again
            // on exit.
            footer.loadWidgets(this);
        } else {
            footer.uninstallWidgets();
        }
        footer.setVisibility(on ? View.VISIBLE : View.GONE);
        sendPanel.setVisibility(on ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void refresh(boolean toBottom) {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        if (toBottom) {
            // Scrolls to the last row, which is the newest message after the presenter's sort.
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    // ---- SessionView ----

    @Override
    public void setPresenter(SessionContract.SessionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public SendPanel getSendPanel() {
        return sendPanel;
    }

    @Override
    public HistoryQueryParam getHistoryQueryParam() {
        return historyQueryParam;
    }

    @NonNull
    @Override
    public MsgViewAdapterDecorator getSafeMsgViewAdapter() {
        return msgViewAdapter;
    }

    @Override
    public void onJumpToMessage(IMMessage message, Callback<Integer> callback) {
        // The presenter's index is used as the list position; jumpToMessage calls here only after
        // checking that the message is loaded.
        int index = presenter.indexOfMsg(message.getMsgUuid());
        listView.setSelection(index);
        callback.onSuccess(index);
    }

    @Override
    public void onDBStateChange(DbState state) {
        if (state == DbState.OPENED && defaultPresenter != null) {
            defaultPresenter.queryHistory(true);
        }
    }

    @Override
    public void onQueryMsgResult(int code, String msg, List<SessionMessageItem> messageItems, int type, boolean isInit) {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // The first load jumps to the newest row. An older page is prepended, so the row that was
        // on top now sits at index messageItems.size(); selecting it keeps the view still. For
        // example, 20 added rows move the old top row from 0 to 20.
        listView.setSelection(isInit ? adapter.getCount() - 1 : messageItems.size());
    }

    @Override
    public void onDeleteMsg(List<SessionMessageItem> deleteItems) {
        // Deletions and status updates redraw in place; sends and receipts also scroll to the
        // newest row.
        refresh(false);
    }

    @Override
    public void onSendMsg(int code, SessionMessageItem item) {
        refresh(true);
    }

    @Override
    public void onUpdateMsgStatus(SessionMessageItem uiItem, int updateType) {
        refresh(false);
    }

    @Override
    public void onReceiveMsg(List<SessionMessageItem> uiItems) {
        refresh(true);
    }

    @Override
    public boolean onPrepareMsg(SessionMessageItem message) {
        // Returning false drops a received item before the presenter adds it; this default keeps
        // all of them. The presenter calls this on the thread that delivered the messages, not the
        // main thread.
        return true;
    }

    @Override
    public void onUpdateMsgFileStatus(String uuid, String attachmentKey, int fileStatus, int progress) {
        if (listView == null) {
            return;
        }
        // Only rows currently attached to the list are checked, matched by message uuid;
        // off-screen rows are not touched here.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child instanceof MediaMsgView && ((MediaMsgView) child).getMessage().getUuid().equals(uuid)) {
                ((MediaMsgView) child).onFileStatusChanged(attachmentKey, fileStatus, progress);
            }
        }
    }

    @Override
    public void onUnreadChange() {
    }

    // ---- the widgets' host ----

    @Override
    public void setItemCount(int count) {
    }

    @Override
    public void setData(WidgetContainer.PageData<SessionMessageItem> data) {
        // There is nothing to merge without items or before a presenter exists.
        if (data.getItems() == null || presenter == null) {
            return;
        }
        for (SessionMessageItem item : data.getItems()) {
            // Each item replaces the entry with the same uuid in the presenter's list; items that
            // are not loaded are ignored.
            int index = presenter.indexOfMsg(item.getUuid());
            if (index >= 0) {
                getItems().set(index, item);
            }
        }
        refresh(false);
    }

    @Override
    public ListView getListView() {
        return listView;
    }

    @Override
    public List<SessionMessageItem> getItems() {
        // With the default presenter this is its own list, so setData and setMultiSelectMode
        // change its entries directly.
        return presenter.getMessages();
    }
}
