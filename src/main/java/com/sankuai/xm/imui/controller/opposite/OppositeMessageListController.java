/*
 * Base controller that works beside a session message list: it keeps the list host, listens for IM
 * connection events, and refreshes or reads the rows shown on screen. setMessageAdapter must run
 * before the methods that touch the list, since it stores the host they read; it also registers
 * the connection listener that unregisterListener removes. Message data is replaced on the IO
 * scheduler, while adapter refreshes are posted to the list view's queue, and both carry the
 * caller's trace context across threads. The connection callbacks and onSelectionChanged do
 * nothing here.
 */
package com.sankuai.xm.imui.controller.opposite;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.TraceManager;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.connection.ConnectionStatus;
import com.sankuai.xm.imui.common.widget.WidgetContainer;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.view.BaseCommonView;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import java.util.ArrayList;
import java.util.List;

public abstract class OppositeMessageListController implements IMClient.ConnectListener {

    /**
     * Stays null until setMessageAdapter runs; of the methods below, only updateMessages tests it
     * for null.
     */
    private WidgetContainer.ListWidgetHost<SessionMessageItem> messageAdapter = null;

    public void setMessageAdapter(WidgetContainer.ListWidgetHost<SessionMessageItem> adapter) {
        messageAdapter = adapter;
        // Pairs with unregisterListener, which removes this same listener from the client
        // singleton.
        IMClient.getInstance().addConnectListener(this);
    }

    public WidgetContainer.ListWidgetHost<SessionMessageItem> getMessageAdapter() {
        return messageAdapter;
    }

    public void unregisterListener() {
        IMClient.getInstance().removeConnectListener(this);
    }

    public void onSelectionChanged(WidgetContainer.DataRequest<SessionMessageItem> request) {

    }

    @Override
    public void onConnected(long version, String host, String reason, String traceId) {
    }

    @Override
    public void onAuthError(int code) {

    }

    @Override
    public void onLogoff(boolean isForce) {
    }

    @Override
    public void onKickedOut(long version, int code) {

    }

    @Override
    public void onStatusChanged(ConnectionStatus status) {

    }

    public void notifyAdapterChanged() {
        final ListAdapter adapter = getMessageAdapter().getListView().getAdapter();
        // Only a wrapped adapter is refreshed; if the list holds a plain adapter, no notify call
        // is made.
        if (adapter instanceof WrapperListAdapter) {
            getMessageAdapter().getListView().post(new Runnable() {
                // The trace context is captured on the calling thread when the task is created,
                // restored on the main thread, and cleared afterwards so it does not leak
                // into later tasks.
                private TraceInfo traceInfo = TraceManager.captureTraceInfo();

                @Override
                public void run() {
                    TraceManager.restoreTraceInfo(traceInfo);
                    // The wrapped adapter is cast to BaseAdapter, so a wrapped adapter of any
                    // other type throws ClassCastException on the list view's thread.
                    BaseAdapter baseAdapter = (BaseAdapter) ((WrapperListAdapter)adapter).getWrappedAdapter();
                    baseAdapter.notifyDataSetChanged();
                    TraceManager.clearTraceInfo(traceInfo);
                }
            });
        }
    }

    /**
     * Visits only the rows currently attached to the list, in child order; a null callback does
     * nothing.
     */
    protected void forEachCommonView(CollectionUtils2.Callback<BaseCommonView> callback) {
        if (callback != null) {
            ListView list = getMessageAdapter().getListView();
            for (int i = 0, count = list.getChildCount(); i < count; i++) {
                View view = list.getChildAt(i);
                if (view instanceof BaseCommonView) {
                    callback.accept((BaseCommonView)view);
                }
            }
        }
    }

    /**
     * Collects the messages of on-screen rows; children that are not BaseCommonView are skipped,
     * and an empty list comes back when no rows are attached.
     */
    protected List<SessionMessageItem> getVisibleMessages() {
        List<SessionMessageItem> list = new ArrayList<>();

        ListView view = getMessageAdapter().getListView();
        for (int i = 0, count = view.getChildCount(); i < count; i++) {
            View child = view.getChildAt(i);
            if (child instanceof BaseCommonView) {
                BaseCommonView commonView = (BaseCommonView)child;
                list.add(commonView.getMessage());
            }
        }
        return list;
    }
    /**
     * 替换会话消息列表数据
     */
    public void updateMessages(final List<SessionMessageItem> list) {
        IoTaskScheduler.getInstance().post(new Runnable() {
            private TraceInfo traceInfo = TraceManager.captureTraceInfo();

            @Override
            public void run() {
                TraceManager.restoreTraceInfo(traceInfo);
                // The host may still be unset when the task runs; the trace is cleared before
                // returning so it does not stay on the IO thread.
                if (getMessageAdapter() == null) {
                    TraceManager.clearTraceInfo(traceInfo);
                    return;
                }
                // The whole data set is replaced by one page holding the given list.
                getMessageAdapter().setData(new WidgetContainer.PageData<SessionMessageItem>(1).setItems(list));
                TraceManager.clearTraceInfo(traceInfo);
            }
        });
    }
}
