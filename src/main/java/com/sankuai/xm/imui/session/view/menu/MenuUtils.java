/*
 * Builds and shows the long-press menu for a chat message. buildMenuItems produces an ordered map
 * from action type codes to labels, and showLongClickMenu filters that map for the given message
 * and shows the labels in a dialog. When an item is tapped, the click first asks IMClient for the
 * message by category and UUID, and the chosen action runs inside that lookup's callback. An
 * optional interceptor can take over any action except admin recall (12), which goes through a
 * confirmation dialog that asks the interceptor only once the user confirms.
 */
package com.sankuai.xm.imui.session.view.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.DialogUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.MainThreadResultCallback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.imui.ImuiClient;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.common.util.DisplayUtils;
import com.sankuai.xm.imui.common.util.ErrorReporter;
import com.sankuai.xm.imui.session.SessionConfigProvider;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.event.model.ForwardMessageEvent;
import com.sankuai.xm.imui.session.event.model.MultipleSelectedMsgEvent;
import com.sankuai.xm.imui.session.view.dialog.DialogBuilder;
import com.sankuai.xm.integration.ProxyManager;
import com.sankuai.xm.integration.speech.SpeechProxy;
import com.sankuai.xm.monitor.statistics.StatisticsReporter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//弹出会话消息长按菜单工具类
public class MenuUtils {

    //长按菜单中点击回调
    //return 是否拦截默认处理
    //false: 不拦截
    //true: 拦截
    public interface MenuClickInterceptor {
        /**
         * Return true to consume the action and skip the default handling; which is the action
         * type code (for example 2 or 7), not the item's position in the dialog.
         */
        boolean intercept(DialogInterface dlg, int which, IMMessage message);
    }

    //添加菜单项
    public static Map<Integer, String> buildMenuItems(Context context, SessionMessageItem entity) {
        // LinkedHashMap keeps insertion order, so the dialog lists items in the order they are put
        // here.
        Map<Integer, String> menus = new LinkedHashMap<>();
        // Only message type 1 gets an entry (copy, code 2); any other type returns an empty map,
        // for which showLongClickMenu shows nothing.
        switch (entity.getMessage().getMsgType()) {
            case 1:
                //复制
                if (context != null) {
                    menus.put(2, context.getString(R.string.xm_sdk_msg_menu_copy));
                }
                break;
            default:
                break;
        }
        return menus;
    }

    //长按消息事件处理及菜单弹出控制
    public static void showLongClickMenu(final View view, final IMMessage message, Map<Integer, String> menus, final MenuClickInterceptor interceptor) {
        // A null view or message makes the call a no-op.
        if (view == null || message == null) {
            return;
        }

        // Messages still being sent get no menu.
        if (message.getMsgStatus() == Message.STATUS_SENDING) {
            return;
        }
        final SessionConfigProvider provider = SessionConfigProvider.obtain(view.getContext());
        // types and keys are parallel lists: dialog item i shows keys.get(i) and runs
        // types.get(i), so both must always be appended together.
        final List<Integer> types = new ArrayList<>();
        final List<String> keys = new ArrayList<>();
        if (menus != null && menus.size() > 0) {
            for (Integer type : menus.keySet()) {
                // Recall (7) is kept only for the sender's own message outside categories 3, 4 and
                // 5; when it is skipped, later items move up in both lists, so they stay aligned.
                if (type == 7) {
                    //创建者才有权限撤回消息
                    if (message.getFromUid() != ImuiClient.getInstance().getUid()) {
                        continue;
                    }

                    //只能撤回会话消息
                    if (message.getCategory() == 4
                            || message.getCategory() == 5
                            || message.getCategory() == 3) {
                        continue;
                    }
                }
                types.add(type);
                keys.add(menus.get(type));
            }

            //弹出菜单
            try {
                // Any exception while building or showing the dialog is caught below and reported,
                // so it does not reach the caller.
                DialogBuilder builder = new DialogBuilder(view.getContext());
                builder.setItems(keys.toArray(new String[keys.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dlg, final int which) {
                        IMClient.getInstance().getMessage(message.getCategory(), message.getMsgUuid(), new MainThreadResultCallback<IMMessage>() {
                            @Override
                            public void handleResult(IMMessage result) {

                                // Maps the tapped position back to a type code: menus {2: copy, 7:
                                // recall} on someone else's message leave types [2], so which 0
                                // gives type 2.
                                int type = types.get(which);

                                // Admin recall is not offered to the interceptor here because
                                // showAdminCancelDialog asks it with code 12 when the user
                                // confirms.
                                if (type == 12) {
                                    // 该消息类型不需要拦截
                                } else if (interceptor != null && interceptor.intercept(dlg, type, message)) {
                                    return;
                                }

                                switch (type) {
                                    case 2:
                                        //复制
                                        if (message instanceof TextMessage) {
                                            DisplayUtils.copyText(view.getContext(), ((TextMessage) message).getText());
                                        }
                                        break;
                                    // Forward does nothing while the session is in multi-select
                                    // mode.
                                    case 3:
                                        //转发
                                        if (provider.isInMultiSelectMode()) {
                                            return;
                                        }
                                        // Saves the message from MessageUtils.getCopyMsg to
                                        // ClipboardUtils, then posts a forward event holding just
                                        // this one message.
                                        ClipboardUtils.save(MessageUtils.getCopyMsg(message));
                                        provider.postEvent(ForwardMessageEvent.create(CollectionUtils2.asList(new IMMessage[]{message})));
                                        break;
                                    case 4:
                                        ImuiClient.getInstance().deleteMessage(message);
                                        break;
                                    case 7:
                                        //撤回
                                        int ret = ImuiClient.getInstance().cancelMessage(message);
                                        // A non-zero return from cancelMessage is treated as
                                        // failure and shown as a toast.
                                        if (ret != 0) {
                                            ToastUtils.show(view.getContext(), R.string.xm_sdk_session_msg_cancel_fail);
                                        }
                                        break;
                                    case 10:
                                        if (message instanceof TextMessage) {
                                            // The speech proxy is looked up by name; if none is
                                            // registered, read-aloud does nothing.
                                            SpeechProxy speech = (SpeechProxy) ProxyManager.getProxy("Proxy_Speech");
                                            if (speech != null) {
                                                speech.speak(((TextMessage) message).getText());
                                            }
                                        }
                                        break;
                                    case 12:
                                        //管理员撤回
                                        message.setAdminUid(ImuiClient.getInstance().getUid());
                                        // Closes the menu dialog before opening the confirmation,
                                        // which relies on dlg being a Dialog.
                                        DialogUtils.dismiss((Dialog) dlg);
                                        showAdminCancelDialog(view, message, interceptor);
                                        break;
                                    // Multi-select is entered with this message only if the
                                    // session is not already in that mode.
                                    case 13:
                                        //多选
                                        if (provider.isInMultiSelectMode()) {
                                            return;
                                        }
                                        provider.postEvent(MultipleSelectedMsgEvent.create(true, message));
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                }).setCancelable(true).show();
            } catch (Exception e) {
                // The report tag names showMsgLongClickMenu rather than this method's name.
                StatisticsReporter.reportException("imui", "MenuUtils::showMsgLongClickMenu", e);
                ErrorReporter.log(e);
            }
        }
    }

    /**
     * Shows a confirmation for admin recall: the positive button recalls the message unless the
     * interceptor consumes code 12, and the negative button only closes the dialog.
     */
    private static void showAdminCancelDialog(final View view, final IMMessage message, final MenuClickInterceptor interceptor) {
        DialogBuilder builder = new DialogBuilder(view.getContext());
        builder.setMessage(R.string.xm_sdk_session_msg_admin_cancel_alert_info).setPositiveButton(R.string.xm_sdk_msg_menu_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (interceptor == null || !interceptor.intercept(dialog, 12, message)) {
                    // Sets the admin uid to the current user again before recalling; as in the
                    // menu, a non-zero cancelMessage result shows the failure toast.
                    message.setAdminUid(ImuiClient.getInstance().getUid());
                    int ret = ImuiClient.getInstance().cancelMessage(message);
                    if (ret != 0) {
                        ToastUtils.show(view.getContext(), R.string.xm_sdk_session_msg_cancel_fail);
                    }
                }
            }
        }).setNegativeButton(R.string.xm_sdk_btn_cancel, null).setCancelable(true).show();
    }
}
