/*
 * Declares the MVP contract of the session screen as two nested interfaces. The presenter reads
 * inputs through the view, such as its context, send panel, history query parameters and adapter.
 * It reports results back through the view's callbacks for queries, sends, deletions, status and
 * file updates, and unread changes. The view is bound to its presenter through PresenterBinder,
 * and the presenter is Releasable and exposes the current message list.
 */
package com.sankuai.xm.imui.session;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.sankuai.xm.base.db.state.DbState;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.base.PresenterBinder;
import com.sankuai.xm.imui.base.Releasable;
import com.sankuai.xm.imui.common.panel.SendPanel;
import com.sankuai.xm.imui.session.entity.HistoryQueryParam;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.view.MsgViewAdapterDecorator;

import java.util.List;

/**
 * Only a namespace for the view and presenter interfaces; it has no members of its own.
 */
public class SessionContract {
    //View 的接口管理
    public interface SessionView extends PresenterBinder<SessionPresenter> {

        //获取上下文对象
        Context getContext();

        /**
         * 获取发送面板
         *
         * @return 发送面板
         */
        SendPanel getSendPanel();

        //获取历史查询参数
        HistoryQueryParam getHistoryQueryParam();

        /**
         * Marked NonNull, so callers use the result without null checks.
         */
        @NonNull
        MsgViewAdapterDecorator getSafeMsgViewAdapter();

        //处理“跳转到某条消息”
        void onJumpToMessage(final IMMessage message, final Callback<Integer> callback);

        //处理DB状态切换
        void onDBStateChange(DbState state);

        //处理请求历史消息后的回调
        void onQueryMsgResult(int code, String msg, List<SessionMessageItem> messageItems, int type, boolean isInit);

        //删除消息
        void onDeleteMsg(List<SessionMessageItem> deleteItems);

        //处理消息发送结果回调
        void onSendMsg(int code, SessionMessageItem item);

        //处理更新消息状态
        void onUpdateMsgStatus(SessionMessageItem uiItem, int updateType);

        //接收消息
        void onReceiveMsg(List<SessionMessageItem> uiItems);

        //消息预处理
        boolean onPrepareMsg(SessionMessageItem message);

        //刷新文件消息状态
        void onUpdateMsgFileStatus(String uuid, String attachmentKey, int fileStatus, @IntRange int progress);

        //更新未读数
        void onUnreadChange();

    }

    //MVP的Presenter的接口管理
    public interface SessionPresenter extends Releasable {

        /**
         * The same release as in Releasable, listed again in the presenter contract.
         */
        @Override
        void release();

        //获取View
        SessionView getView();

        //find消息
        List<SessionMessageItem> getMessages();

        //刷新界面
        void refreshView();

        void onHistoryQueried(int queryType, HistoryQueryParam param, int count);

        //检索某条消息在当前列表中的位置
        int indexOfMsg(String uuid);

        //处理“跳转到某条消息”
        void jumpToMessage(final IMMessage message, final Callback<Integer> callback);

        //转换成MessageItem
        SessionMessageItem toEntity(IMMessage message);

    }
}
