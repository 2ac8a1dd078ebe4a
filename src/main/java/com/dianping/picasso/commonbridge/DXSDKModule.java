/*
 * Exposes an instant-messaging client to script code as a bridge module named "DXSDK". Each bridge
 * method reads a public-field argument model. It usually turns chat fields into a SessionId
 * through SessionId.obtain, calls the IMClient, ImUiManager or ImuiClient singleton, and answers
 * through the JsCallback with sendComplete, sendFail or sendAction. Messages cross the bridge as
 * JSON: imMessage2JSON and imMessageBody2JSON build it, and json2ImMessage turns a body back into
 * a message for sending or deleting. Subscription methods keep JsCallbacks in maps keyed by
 * callback name and keep IM listeners in lists, which removeFromIMObservers unregisters. The
 * nested session classes carry input-bar flags and avatar taps between startChat's screen and the
 * module.
 */
package com.dianping.picasso.commonbridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Keep;
import android.util.Log;
import android.view.View;

import com.dianping.picassocommonmodules.R;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.annotation.PCSModel;
import com.dianping.picassocontroller.bridge.JsCallback;
import com.dianping.picassocontroller.vc.HostContext;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMCallback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.IMSessionConfig;
import com.sankuai.xm.im.connection.ConnectionStatus;
import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.im.message.bean.CalendarMessage;
import com.sankuai.xm.im.message.bean.CallMessage;
import com.sankuai.xm.im.message.bean.CustomEmotionMessage;
import com.sankuai.xm.im.message.bean.DynamicMessage;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.message.bean.FileMessage;
import com.sankuai.xm.im.message.bean.GPSMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.message.bean.MultiLinkMessage;
import com.sankuai.xm.im.message.bean.NoticeMessage;
import com.sankuai.xm.im.message.bean.QuoteMessage;
import com.sankuai.xm.im.message.bean.RedPacketMessage;
import com.sankuai.xm.im.message.bean.TemplateMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.im.message.bean.VCardMessage;
import com.sankuai.xm.im.message.bean.VideoMessage;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.message.opposite.GroupOppositeController;
import com.sankuai.xm.im.message.opposite.OppositeController;
import com.sankuai.xm.im.message.opposite.PubOppositeController;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imui.ImuiClient;
import com.sankuai.xm.imui.SessionCenter;
import com.sankuai.xm.imui.common.panel.adapter.DefaultSendPanelAdapter;
import com.sankuai.xm.imui.common.panel.adapter.ISendPanelAdapter;
import com.sankuai.xm.imui.common.util.ClipboardUtils;
import com.sankuai.xm.imui.session.SessionFragment;
import com.sankuai.xm.imui.session.SessionProvider;
import com.sankuai.xm.imui.session.entity.SessionMessageItem;
import com.sankuai.xm.imui.session.entity.SessionParams;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.CommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.MsgViewAdapter;
import com.sankuai.xm.network.setting.NetworkSetting;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;
import com.sankuai.xm.ui.ImUiManager;
import com.sankuai.xm.ui.entity.UIInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@PCSBModule(name = "DXSDK")
@Keep
public class DXSDKModule {
    /**
     * Selects a network environment from arg.environment and starts the UI client with the app's
     * version name. It then builds a per-category session configuration from arg.sdkConfig and
     * hands it to IMClient. There is no failure branch, so the callback always completes with a
     * null payload once both calls return.
     */
    @PCSBMethod(name = "prepareByConfig")
    @Keep
    public void prepareByConfig(HostContext hostContext, DXSDKInitArgument arg, final JsCallback callback) {
        // Every branch of the switch below reassigns env, including default. An unknown code such
        // as 7 therefore ends up as ENV_RELEASE, the same as code 0.
        NetworkSetting env = NetworkSetting.ENV_RELEASE;
        switch (arg.environment) {
            case 0:
                env = NetworkSetting.ENV_RELEASE;
                break;
            case 1:
                env = NetworkSetting.ENV_STAGING;
                break;
            case 2:
                env = NetworkSetting.ENV_TEST;
                break;
            // Code 3 selects the same ENV_TEST setting as code 2, so the two codes can't be told
            // apart after this point.
            case 3:
                env = NetworkSetting.ENV_TEST;
                break;
            default:
                env = NetworkSetting.ENV_RELEASE;
                break;
        }

        // Empty string when the package lookup fails, because getAppVersionName swallows
        // NameNotFoundException.
        String version = getAppVersionName(hostContext.getContext());

        // appId and channel are narrowed from int to short, so values outside -32768..32767 wrap;
        // for example, 40000 becomes -25536.
        ImUiManager.getInstance().initClient(hostContext.getContext()
            .getApplicationContext(), (short) arg.appId, (short) arg.channel, version, env);

        // Each selected category gets its own Option instance, all built with the same argument of
        // 100.
        Map<IMSessionConfig.Category, IMSessionConfig.Option> configs = new HashMap<>();

        // Codes 0, 1 and 2 each configure one category, 3 configures the two KF categories, and 4
        // configures all five.
        switch (arg.sdkConfig) {
            case 0:
                configs.put(IMSessionConfig.Category.PEER_CHAT, new IMSessionConfig.Option(100));
                break;
            case 1:
                configs.put(IMSessionConfig.Category.GROUP_CHAT, new IMSessionConfig.Option(100));
                break;
            case 2:
                configs.put(IMSessionConfig.Category.PUB_CHAT, new IMSessionConfig.Option(100));
                break;
            case 3:
                configs.put(IMSessionConfig.Category.KF_CUSTOM, new IMSessionConfig.Option(100));
                configs.put(IMSessionConfig.Category.KF_BUSINESS, new IMSessionConfig.Option(100));
                break;
            case 4:
                configs.put(IMSessionConfig.Category.PEER_CHAT, new IMSessionConfig.Option(100));
                configs.put(IMSessionConfig.Category.GROUP_CHAT, new IMSessionConfig.Option(100));
                configs.put(IMSessionConfig.Category.PUB_CHAT, new IMSessionConfig.Option(100));
                configs.put(IMSessionConfig.Category.KF_CUSTOM, new IMSessionConfig.Option(100));
                configs.put(IMSessionConfig.Category.KF_BUSINESS, new IMSessionConfig.Option(100));
                break;
            // Identical to case 4, so any unrecognised sdkConfig such as -1 or 9 configures all
            // five categories.
            default:
                configs.put(IMSessionConfig.Category.PEER_CHAT, new IMSessionConfig.Option(100));
                configs.put(IMSessionConfig.Category.GROUP_CHAT, new IMSessionConfig.Option(100));
                configs.put(IMSessionConfig.Category.PUB_CHAT, new IMSessionConfig.Option(100));
                configs.put(IMSessionConfig.Category.KF_CUSTOM, new IMSessionConfig.Option(100));
                configs.put(IMSessionConfig.Category.KF_BUSINESS, new IMSessionConfig.Option(100));
                break;
        }
        // Called once per prepareByConfig with whatever subset the switch picked. Calling
        // prepareByConfig again passes a freshly built map.
        IMClient.getInstance().configSessions(configs);
        // Sent synchronously right after configSessions returns. The script learns only that both
        // calls were issued.
        callback.sendComplete(null);
    }

    /**
     * Filled by onChatListChanged and read when a listener fires. A second registration under the
     * same callback name replaces the stored callback, while the listener list below still grows
     * by one.
     */
    private Map<String, JsCallback> chatListChangedCallBacks = new HashMap<>();
    /**
     * Holds every session listener handed to IMClient so removeFromIMObservers can pass the same
     * instances back for removal.
     */
    private ArrayList<IMClient.SessionChangeListener> chatListChangedListeners = new ArrayList<>();
    /**
     * A ConcurrentHashMap because connectChanged iterates it on an IoTaskScheduler thread. Its
     * weakly consistent iterator does not throw if onConnectStatusChanged adds an entry at the
     * same time.
     */
    private Map<String, JsCallback> connectStatusChangedCallBacks = new ConcurrentHashMap<>();
    /**
     * Holds the connect listeners added to IMClient so removeFromIMObservers can remove exactly
     * those instances.
     */
    private ArrayList<IMClient.ConnectListener> connectListeners = new ArrayList<>();
    /**
     * Filled by onAvatarTap and read by avatarClicked. Keys are callback names, so re-registering
     * the same callback replaces it rather than duplicating it.
     */
    private Map<String, JsCallback> avatarTapCallBacks = new HashMap<>();

    /**
     * Shapes a connection event as {"info": {"connectStatus", plus optional "uid", "cookie",
     * "lastDeviceData"}}. It then hands that one object to every callback in
     * connectStatusChangedCallBacks. Status-only events pass uid -1 and nulls so only
     * connectStatus is written.
     */
    private void connectChanged(final int status, final long uid, final String cookie, final String lastDeviceData) {
        // Final so the Runnable below can capture it. The same instance goes to every registered
        // callback.
        final JSONObject o = new JSONObject();
        try {
            JSONObject p = new JSONObject();
            p.put("connectStatus", status);
            // -1 is the sentinel for no uid; only onConnected passes a real value.
            if (uid != -1) {
                p.put("uid", uid);
            }
            if (cookie != null) {
                p.put("cookie", cookie);
            }
            if (lastDeviceData != null) {
                // lastDeviceData must be JSON object text. If parsing throws, the catch skips
                // o.put("info", p), so callbacks receive an empty object even though connectStatus
                // had already been put into p.
                p.put("lastDeviceData", new JSONObject(lastDeviceData));
            }
            o.put("info", p);
        } catch (JSONException ignored) {

        }

        // Delivery is asynchronous. Callbacks fire on the IO scheduler after connectChanged has
        // returned, not on the thread that raised the IM event.
        IoTaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Every callback present during iteration receives the same payload object.
                Iterator<String> iterator = connectStatusChangedCallBacks.keySet().iterator();
                while (iterator.hasNext()) {
                    String uuid = iterator.next();
                    JsCallback connectStatusChangeCallBack = connectStatusChangedCallBacks.get(uuid);
                    connectStatusChangeCallBack.sendAction(o);
                }
            }
        });

    }

    /**
     * Converts each changed session's last message with imMessage2JSON, adds its unreadCount, and
     * sends {"info": {"chats": [...]}} to every chat-list callback. The array key here is "chats",
     * while processChatList writes "chatList".
     */
    private void chatListChanged(List<Session> chatList) {
        final JSONObject o = new JSONObject();
        try {
            JSONArray chats = new JSONArray();
            for (Session session : chatList) {
                // The session's latest message supplies all chat fields; only unreadCount comes
                // from the Session itself.
                JSONObject chat = imMessage2JSON(session.getMessage());
                chat.put("unreadCount", session.getUnreadCount());
                // put at index length appends, so the array keeps the order of the list IMClient
                // supplied.
                chats.put(chats.length(), chat);
            }

            JSONObject info = new JSONObject();
            info.put("chats", chats);
            o.put("info", info);
        } catch (JSONException ignored) {

        }

        // As in connectChanged, fan-out runs later on the IO scheduler, and the map is read from
        // that thread.
        IoTaskScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Iterator<String> iterator = chatListChangedCallBacks.keySet().iterator();
                while (iterator.hasNext()) {
                    String uuid = iterator.next();
                    JsCallback chatListChangeCallBack = chatListChangedCallBacks.get(uuid);
                    chatListChangeCallBack.sendAction(o);
                }
            }
        });
    }

    /**
     * Runs on whatever thread the chat screen's adapter calls onAvatarClick from, and sends
     * synchronously without the IO scheduler. Each registered avatar callback gets its own freshly
     * built payload describing the tapped message's sender and chat.
     */
    private void avatarClicked(SessionMessageItem item) {
        Iterator iterator = avatarTapCallBacks.keySet().iterator();
        while (iterator.hasNext()) {
            String uuid = (String) iterator.next();
            // Built inside the loop, so each callback receives a separate JSONObject instance.
            JSONObject object = new JSONObject();
            try {
                JSONObject p = new JSONObject();
                // "name" is filled from the item's remark and "avatar" from its label; the chat
                // identity fields come from the wrapped message.
                p.put("name", item.getRemark());
                p.put("avatar", item.getLabel());
                p.put("peerUid", item.getMessage().getPeerUid());
                p.put("chatID", item.getMessage().getChatId());
                p.put("category", item.getMessage().getCategory());
                p.put("channel", item.getMessage().getChannel());
                p.put("peerAppId", item.getMessage().getPeerAppId());
                object.put("info", p);
            } catch (JSONException ignored) {

            }
            // The key came from the same map's key set, so the lookup matches an onAvatarTap
            // registration.
            JsCallback callback = avatarTapCallBacks.get(uuid);
            callback.sendAction(object);
        }
    }

    /**
     * Passes the credentials to ImUiManager and completes at once. Completion means only that
     * login was started; connection outcomes reach scripts through onConnectStatusChanged as
     * status codes 1, 3, 4, 5, 6 or 7.
     */
    @PCSBMethod(name = "login")
    @Keep
    public void login(HostContext hostContext, DXSDKLoginArgument arg, final JsCallback callback) {
        ImUiManager.getInstance().login(arg.passport, arg.password);
        callback.sendComplete(null);
    }

    /**
     * Releases the UI manager and completes with null. The argument is not read. The listener
     * lists and callback maps are left as they are; only removeFromIMObservers empties the lists.
     */
    @PCSBMethod(name = "logOff")
    @Keep
    public void logOff(HostContext hostContext, DXSDKLoginArgument arg, final JsCallback callback) {
        ImUiManager.getInstance().release();
        callback.sendComplete(null);
    }

    /**
     * Forwards the token string as received and completes immediately, without waiting for any
     * IMClient result.
     */
    @PCSBMethod(name = "setPushToken")
    @Keep
    public void setPushToken(HostContext hostContext, DXSDKTokenArgument arg, final JsCallback callback) {
        IMClient.getInstance().setPushToken(arg.pushToken);
        callback.sendComplete(null);
    }

    /**
     * Asks IMClient for every session asynchronously. The reply comes later through
     * processChatList, which answers with sendAction, not sendComplete. The argument's channel is
     * not read; getChatListByChannel is the filtered variant.
     */
    @PCSBMethod(name = "getChatList")
    @Keep
    public void getChatList(HostContext hostContext, DXSDKGetListArgument arg, final JsCallback callback) {
        IMClient.getInstance().getAllSessions(new IMClient.ResultCallback<List<Session>>() {
            @Override
            public void onResult(List<Session> chatList) {
                processChatList(chatList, callback);
            }
        });
    }

    /**
     * Sends {"info": {"chatList": [...]}}, where each entry is a message JSON plus "unreadCount".
     * A null list sends an empty object. Every path calls sendAction exactly once. The caller's
     * list is emptied afterwards, so nothing that holds the same list can read its sessions after
     * this returns.
     */
    public void processChatList(List<Session> chatList, JsCallback callback) {
        JSONObject o = new JSONObject();
        if (chatList != null) {
            JSONObject object = new JSONObject();
            JSONArray chats = new JSONArray();
            try {
                // One JSONException ends the loop, and the array keeps only the sessions converted
                // before it.
                for (Session session : chatList) {
                    JSONObject chat = imMessage2JSON(session.getMessage());
                    chat.put("unreadCount", session.getUnreadCount());
                    chats.put(chats.length(), chat);
                }
            } catch (JSONException ignored) {

            }
            // Clearing happens after conversion, so the JSON already holds everything needed from
            // the sessions.
            if (chatList != null) {
                chatList.clear();
            }
            // If a put fails, o is still sent, possibly without "info", so the script always gets
            // a reply.
            try {
                object.put("chatList", chats);
                o.put("info", object);
                callback.sendAction(o);
            } catch (JSONException ex) {
                callback.sendAction(o);
            }
        } else {
            callback.sendAction(o);
        }
    }

    /**
     * Same shape as processChatList but for messages: {"info": {"messages": [...]}}, an empty
     * object for null, exactly one sendAction, and the input list cleared after conversion. It is
     * used by the history queries and by all three opposite-read listeners.
     */
    public void processMessageList(List<IMMessage> messages, JsCallback callback) {
        JSONObject o = new JSONObject();
        if (messages != null) {
            JSONObject object = new JSONObject();
            JSONArray msgArray = new JSONArray();
            try {
                for (IMMessage message : messages) {
                    JSONObject msg = imMessage2JSON(message);
                    msgArray.put(msgArray.length(), msg);
                }
            } catch (JSONException ignored) {

            }
            if (messages != null) {
                // Clears the list supplied by IMClient or built by a listener, after every element
                // has been converted.
                messages.clear();
            }
            try {
                object.put("messages", msgArray);
                o.put("info", object);
                callback.sendAction(o);
            } catch (JSONException ex) {
                callback.sendAction(o);
            }
        } else {
            callback.sendAction(o);
        }
    }

    /**
     * Like getChatList but limited to one channel. The channel is narrowed to short, so 70000
     * becomes 4464.
     */
    @PCSBMethod(name = "getChatListByChannel")
    @Keep
    public void getChatListByChannel(HostContext hostContext, DXSDKGetListArgument arg, final JsCallback callback) {
        IMClient.getInstance().getSessionsByChannel((short) arg.channel, new IMClient.ResultCallback<List<Session>>() {
            @Override
            public void onResult(List<Session> chatList) {
                processChatList(chatList, callback);
            }
        });
    }

    /**
     * Looks up a contact card for (channel, chatID) and returns it as a flat object, not wrapped
     * in "info". lastUpdateTimeStamp is always 0. On failure the code and reason are dropped and
     * sendFail gets null.
     */
    @PCSBMethod(name = "getAccountInfo")
    @Keep
    public void getAccountInfo(HostContext hostContext, final DXSDKAccountArgument arg, final JsCallback callback) {
        // Category mapping: 2 stays 2, 3 stays 3, 4 and 5 both become 4, and every other value,
        // such as 0, 1 or 9, becomes 1.
        int category = 1;
        switch (arg.category) {
            case 2:
                category = 2;
                break;
            case 3:
                category = 3;
                break;
            case 4:
            case 5:
                category = 4;
                break;
        }
        // chatID is passed as is, while channel is narrowed to short like every other channel in
        // this module.
        ImUiManager.getInstance().getVCard((short) arg.channel, arg.chatID,
            category, new Callback<UIInfo>() {
                @Override
                public void onSuccess(UIInfo accountInfo) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("accountID", accountInfo.uid);
                        object.put("accountType", accountInfo.type);
                        object.put("lastUpdateTimeStamp", 0);
                        object.put("name", accountInfo.name);
                        object.put("avatarURL", accountInfo.avatarUrl);
                    } catch (JSONException ignored) {

                    }
                    // Field names are renamed here, for example uid becomes "accountID" and
                    // avatarUrl becomes "avatarURL".
                    callback.sendComplete(object);
                }

                @Override
                public void onFailure(int code, String reason) {
                    // The failure path sends no error details, so scripts see only that the lookup
                    // failed.
                    if (callback != null) {
                        callback.sendFail(null);
                    }
                }
            });
    }

    /**
     * Answers synchronously with {"info": {"uid", "deviceId"}} from the IMClient singleton. The
     * argument is not read, and no IM request is made.
     */
    @PCSBMethod(name = "getDXUserInfo")
    @Keep
    public void getDXUserInfo(HostContext hostContext, final DXSDKAccountArgument arg, final JsCallback callback) {
        JSONObject object = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", IMClient.getInstance().getUid());
            // Device id is derived with the host's context, so it reflects the app installation
            // rather than any argument.
            obj.put("deviceId", IMClient.getInstance().getDeviceId(hostContext.getContext()));
            object.put("info", obj);
        } catch (JSONException ignored) {

        }
        callback.sendComplete(object);
    }

    /**
     * Deletes a session from local storage, and also its messages when deleteMessage is true.
     * Success completes with null; failure sends {"errCode", "errMsg"} with the SDK's code and
     * reason.
     */
    @PCSBMethod(name = "deleteLocalChat")
    @Keep
    public void deleteLocalChat(HostContext hostContext, final DXSDKDeleteChatArgument arg, final JsCallback callback) {
        // Every method here passes SessionId.obtain the same order: chatID, peerUid, category,
        // then peerAppId and channel, both narrowed to short.
        SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short) arg.peerAppId, (short) arg.channel);
        IMClient.getInstance().deleteLocalSession(sessionId, arg.deleteMessage, new IMCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.sendComplete(null);
            }

            @Override
            public void onFailure(int code, String reason) {
                JSONObject object = new JSONObject();
                try {
                    object.put("errCode", code);
                    object.put("errMsg", reason);
                } catch (JSONException ignored) {

                }
                callback.sendFail(object);
            }
        });
    }

    /**
     * Same contract as deleteLocalChat, but removes the session on the server through
     * deleteServerSession, with the same error payload on failure.
     */
    @PCSBMethod(name = "deleteServerChat")
    @Keep
    public void deleteServerChat(HostContext hostContext, final DXSDKDeleteChatArgument arg, final JsCallback callback) {
        SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short) arg.peerAppId, (short) arg.channel);
        IMClient.getInstance().deleteServerSession(sessionId, arg.deleteMessage, new IMCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                callback.sendComplete(null);
            }

            @Override
            public void onFailure(int code, String reason) {
                JSONObject object = new JSONObject();
                try {
                    object.put("errCode", code);
                    object.put("errMsg", reason);
                } catch (JSONException ignored) {

                }
                callback.sendFail(object);
            }
        });
    }

    /**
     * Opens the chat screen for one session, with optional voice and extra buttons hidden, and
     * completes right after openSession returns. It does not wait for the screen to appear.
     */
    @PCSBMethod(name = "startChat")
    @Keep
    public void startChat(HostContext hostContext, final DXSDKStartChatArgument arg, final JsCallback callback) {
        SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short) arg.peerAppId, (short) arg.channel);

        PicassoDXSessionProvider sessionProvider = new PicassoDXSessionProvider();
        // hidePlusExt feeds hideExtraBtn and hideVoice feeds hideVoiceBtn. The provider copies
        // both into the fragment, whose send panel picks its input-bar layout from them.
        sessionProvider.hideExtraBtn = arg.hidePlusExt;
        sessionProvider.hideVoiceBtn = arg.hideVoice;
        SessionParams sessionParams = new SessionParams();
        // The session is made current before openSession, so the SessionCenter already names it
        // while the screen is set up.
        SessionCenter.getInstance().setCurrentSession(sessionId);
        // Types 1, 11 and 17 are the codes this file treats as TextMessage, EmotionMessage and
        // GeneralMessage in its type switches.
        sessionParams.setSupportMsgTypes(false, 1, 11, 17);

        // The provider carries the hide flags and, through its fragment, a MyCommonAdapter that
        // routes avatar taps back to this module.
        ImUiManager.getInstance().openSession(hostContext.getContext(), sessionId, sessionProvider, sessionParams);

        callback.sendComplete(null);
    }

    /**
     * Marks one session read by wrapping its SessionId in a single-element list. readSessions gets
     * a null callback, so the completion sent below does not reflect whether marking succeeded.
     * The hide flags in the argument are not read.
     */
    @PCSBMethod(name = "readSessionSync")
    @Keep
    public void readSessionSync(HostContext hostContext, final DXSDKStartChatArgument arg, JsCallback callback) {
        SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short) arg.peerAppId, (short) arg.channel);
        ArrayList<SessionId> sessions = new ArrayList<>();
        sessions.add(sessionId);
        IMClient.getInstance().readSessions(sessions, null);
        callback.sendComplete(null);
    }

    /**
     * Marks a message read by the peer, with a different IMClient call per category. Category 1
     * uses msgId directly, 2 first loads the Message, and 3 uses a timestamp. Any other category
     * does nothing, yet the callback still completes. When a string field is set it must hold a
     * decimal long; otherwise Long.valueOf throws NumberFormatException out of the method before
     * any reply.
     */
    @PCSBMethod(name = "markOppositeMessageRead")
    @Keep
    public void markOppositeMessageRead(HostContext hostContext, final DXSDKMessageArgument arg, JsCallback callback) {
        SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short) arg.peerAppId, (short) arg.channel);
        switch (arg.category) {
            case 1:
                // A switch body shares one scope, so msgId declared here is reassigned in case 2
                // without being redeclared.
                long msgId = arg.msgId;
                // A non-null string wins over the numeric field; msgIdStr "123" gives 123 whatever
                // msgId holds. imMessage2JSON writes "msgIdStr" and "stsStr", so values read from
                // a message can be passed back unchanged.
                if (arg.msgIdStr != null) {
                    msgId = Long.valueOf(arg.msgIdStr);
                }
                List<Long> msgIds = new ArrayList<>();
                msgIds.add(msgId);
                IMClient.getInstance().markPeerMessagesRead(sessionId, msgIds);
                break;
            case 2:
                msgId = arg.msgId;
                if (arg.msgIdStr != null) {
                    msgId = Long.valueOf(arg.msgIdStr);
                }
                List<Message> uuids = new ArrayList<>();
                // Group read-marking takes Message objects, so the id is first resolved to a
                // stored message of this category.
                uuids.add(IMClient.getInstance().queryMessage(arg.category, msgId, true));
                IMClient.getInstance().markGroupMessagesRead(sessionId, uuids);
                break;
            case 3:
                // Public-account chats are marked up to a timestamp, taken from stsStr when
                // present.
                long sts = arg.sts;
                if (arg.stsStr != null) {
                    sts = Long.valueOf(arg.stsStr);
                }
                IMClient.getInstance().markPubMessagesRead(sessionId, sts);
                break;
        }
        // Reached by every category, including unhandled ones, so completion does not mean
        // anything was marked.
        callback.sendComplete(null);
    }

    /**
     * Reads up to arg.limit locally stored messages of one session, using a timestamp from tsStr
     * when set, otherwise from ts. The list comes back through processMessageList as {"info":
     * {"messages": [...]}} via sendAction.
     */
    @PCSBMethod(name = "getLocalMessagesByTimeStamp")
    @Keep
    public void getLocalMessagesByTimeStamp(HostContext hostContext, final DXSDKQueryMessageArgument arg, final JsCallback callback) {
        SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short) arg.peerAppId, (short) arg.channel);
        long ts = arg.ts;
        if (arg.tsStr != null) {
            ts = Long.valueOf(arg.tsStr);
        }
        IMClient.getInstance().getLocalMessages(sessionId, ts, arg.limit, new IMClient.ResultCallback<List<IMMessage>>() {
            @Override
            public void onResult(List<IMMessage> messages) {
                processMessageList(messages, callback);
            }
        });
    }

    /**
     * Fetches up to arg.limit history messages from the server starting at a message id. The
     * hasMore flag is not forwarded. A failure sends an empty object through sendAction, the same
     * reply a null list gives, so scripts cannot tell the two apart.
     */
    @PCSBMethod(name = "getServerMessagesByMsgId")
    @Keep
    public void getServerMessagesByMsgId(HostContext hostContext, final DXSDKQueryMessageArgument arg, final JsCallback callback) {
        SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short) arg.peerAppId, (short) arg.channel);
        long msgId = arg.msgId;
        if (arg.msgIdStr != null) {
            msgId = Long.valueOf(arg.msgIdStr);
        }
        IMClient.getInstance().getHistoryMessages(sessionId, msgId, arg.limit, true, new HistoryController.HistoryMessageCallback() {
            @Override
            public void onSuccess(SessionId sessionId, List<IMMessage> list, boolean hasMore) {
                processMessageList(list, callback);
            }

            @Keep
            @Override
            public void onFailure(int code, String reason) {
                // An empty object with no "info" key is the only failure signal the script
                // receives.
                JSONObject jsonObject = new JSONObject();
                callback.sendAction(jsonObject);
            }
        });
    }

    /**
     * Rebuilds the message from arg.body with json2ImMessage, fills in sender, receiver and uuid,
     * and asks ImuiClient to delete it. Invalid JSON text or a body json2ImMessage cannot map,
     * such as a missing key or an unknown type, ends in sendFail(null). Otherwise it completes
     * without checking any delete result.
     */
    @PCSBMethod(name = "deleteOneMessage")
    @Keep
    public void deleteOneMessage(HostContext hostContext, final DXSDKMessageArgument arg, JsCallback callback) {
        try {
            SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short) arg.peerAppId, (short) arg.channel);
            JSONObject object = new JSONObject(arg.body);
            IMMessage msg = json2ImMessage(object, arg.type);
            if (msg != null) {
                msg.setSessionId(sessionId);
                msg.setFromAppId(IMClient.getInstance().getAppId());
                msg.setFromUid(IMClient.getInstance().getUid());
                msg.setToAppId((short) arg.peerAppId);
                // A peerUid of 0 falls back to chatID; for example, peerUid 0 and chatID 42 gives
                // toUid 42.
                msg.setToUid(arg.peerUid == 0 ? arg.chatID : arg.peerUid);
                msg.setMsgUuid(arg.uuid);
                // The uuid set just above is the only field tying the rebuilt object to a stored
                // message.
                ImuiClient.getInstance().deleteMessage(msg);
                callback.sendComplete(null);
            } else {
                callback.sendFail(null);
            }
        } catch (JSONException e) {
            callback.sendFail(null);
        }
    }

    /**
     * Looks up a message by category and uuid. If its opposite status is 1, it replies {"info":
     * {"sts", "stsStr"}}; any other status replies with an empty object. imMessage2JSON treats
     * statuses 1 and 3 alike, but here only 1 yields a timestamp.
     */
    @PCSBMethod(name = "queryPubOppositeReadSts")
    @Keep
    public void queryPubOppositeReadSts(HostContext hostContext, final DXSDKMessageArgument arg, JsCallback callback) {
        IMClient.getInstance().queryMessageByUuid(arg.category, arg.uuid, new IMClient.ResultCallback<IMMessage>() {
            @Override
            public void onResult(IMMessage msg) {
                JSONObject object = new JSONObject();
                // Reads msg directly, so the lookup is expected to find the message.
                if (msg.getMsgOppositeStatus() == 1) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("sts", msg.getSts());
                        obj.put("stsStr", "" + msg.getSts());
                        object.put("info", obj);
                    } catch (JSONException ignored) {

                    }
                }
                callback.sendAction(object);
            }
        });
    }

    /**
     * Builds a message from arg.body the same way as deleteOneMessage, but leaves the uuid unset.
     * It sends it through ImuiClient. A return of 0 completes; any other return, unmappable body
     * or invalid JSON text fails with a null payload.
     */
    @PCSBMethod(name = "sendMessage")
    @Keep
    public void sendMessage(HostContext hostContext, final DXSDKMessageArgument arg, JsCallback callback) {
        try {
            SessionId sessionId = SessionId.obtain(arg.chatID, arg.peerUid, arg.category, (short) arg.peerAppId, (short) arg.channel);
            JSONObject object = new JSONObject(arg.body);
            IMMessage msg = json2ImMessage(object, arg.type);
            if (msg != null) {
                msg.setSessionId(sessionId);
                msg.setFromAppId(IMClient.getInstance().getAppId());
                msg.setFromUid(IMClient.getInstance().getUid());
                msg.setToAppId((short) arg.peerAppId);
                msg.setToUid(arg.peerUid == 0 ? arg.chatID : arg.peerUid);

                // Only ret == 0 counts as success; any nonzero value is reported as failure
                // without its code.
                int ret = ImuiClient.getInstance().sendMessage(msg, false);
                if (ret == 0) {
                    callback.sendComplete(null);
                } else {
                    callback.sendFail(null);
                }
            } else {
                callback.sendFail(null);
            }
        } catch (JSONException e) {
            callback.sendFail(null);
        }
    }

    /**
     * Registers the callback for later avatar-tap events and sends nothing now. Events arrive only
     * from chat screens opened by this module's startChat, through MyCommonAdapter and
     * avatarClicked.
     */
    @PCSBMethod(name = "onAvatarTap")
    @Keep
    public void onAvatarTap(HostContext hostContext, DXSDKLoginArgument arg, final JsCallback callback) {
        avatarTapCallBacks.put(callback.getCallbackName(), callback);
    }

    /**
     * Adds a new IMClient connect listener on every call and stores the callback by name. Each
     * listener fans out to the whole callback map, so registering twice makes every callback
     * receive each event twice. The status codes sent are 1 connected with details, 4 connecting,
     * 5 connected, 6 disconnected, 7 auth error or logoff, and 3 kicked out.
     */
    @PCSBMethod(name = "onConnectStatusChanged")
    @Keep
    public void onConnectStatusChanged(HostContext hostContext, DXSDKLoginArgument arg, final JsCallback callback) {
        IMClient.ConnectListener connectStatusChangeListener = new IMClient.ConnectListener() {
            @Override
            public void onConnected(long uid, String cookie, final String deviceId, String lastDeviceData) {
                // Only this event carries uid, cookie and lastDeviceData. The deviceId parameter
                // is received but not forwarded.
                connectChanged(1, uid, cookie, lastDeviceData);
            }

            @Override
            public void onStatusChanged(ConnectionStatus status) {
                // ConnectionStatus values other than these three send nothing.
                switch (status) {
                    case DISCONNECTED:
                        connectChanged(6, -1, null, null);
                        break;
                    case CONNECTING:
                        connectChanged(4, -1, null, null);
                        break;
                    case CONNECTED:
                        connectChanged(5, -1, null, null);
                        break;
                }
            }

            @Override
            public void onAuthError(int code) {
                // An auth error and a logoff both produce status 7, so scripts cannot tell them
                // apart by status.
                connectChanged(7, -1, null, null);
            }

            @Override
            public void onLogoff(boolean force) {
                // The force flag is not forwarded.
                connectChanged(7, -1, null, null);
            }

            @Override
            public void onKickedOut(long devId, int devType) {
                // The kicking device's id and type are not forwarded; only status 3 is sent.
                connectChanged(3, -1, null, null);
            }
        };
        // Recorded before registration so removeFromIMObservers can pass the same instance back to
        // removeConnectListener.
        connectListeners.add(connectStatusChangeListener);
        IMClient.getInstance().addConnectListener(connectStatusChangeListener);

        // A second registration under the same name replaces the stored callback, but both
        // listeners stay registered with IMClient.
        connectStatusChangedCallBacks.put(callback.getCallbackName(), callback);
    }

    /**
     * Registers a session listener for arg.channel that forwards both changed and deleted sessions
     * to chatListChanged. Both kinds therefore arrive with the same payload shape. As with connect
     * events, each extra registration adds one more listener that fans out to the whole callback
     * map.
     */
    @PCSBMethod(name = "onChatListChanged")
    @Keep
    public void onChatListChanged(HostContext hostContext, final DXSDKChatListArgument arg, final JsCallback callback) {
        IMClient.SessionChangeListener listener = new IMClient.SessionChangeListener() {
            @Override
            public void onSessionChanged(List<Session> chats) {
                chatListChanged(chats);
            }

            // Deleted sessions take the same path as changed ones, so the payload does not say
            // which happened.
            public void onSessionDeleted(List<Session> chatInfo) {
                chatListChanged(chatInfo);
            }
        };
        chatListChangedListeners.add(listener);
        // The channel is narrowed to short, and removeFromIMObservers must pass the same channel
        // to remove this listener.
        IMClient.getInstance().addSessionChangeListener((short) arg.channel, listener);
        chatListChangedCallBacks.put(callback.getCallbackName(), callback);
    }

    /**
     * A raw list because it holds three unrelated listener interfaces. removeFromIMObservers sorts
     * them back out with instanceof.
     */
    private ArrayList oppositeMsgStatusListeners = new ArrayList<>();
    /**
     * The listeners registered beside this map reply through the callback they captured at
     * registration, not through this map.
     */
    private Map<String, JsCallback> oppositeMsgStatusCallBacks = new HashMap<>();

    /**
     * Registers three listeners on arg.channel for peer, group and public-account read receipts.
     * Each turns its event into a message list and sends it through processMessageList to this
     * call's callback. Each call adds another set of three listeners.
     */
    @PCSBMethod(name = "onOppositeReadStatusChanged")
    @Keep
    public void onOppositeReadStatusChanged(HostContext hostContext, final DXSDKChatListArgument arg, final JsCallback callback) {
        // Logs the channel at error level under a fixed tag each time a subscription is made.
        Log.e("onOppositeChanged", arg.channel + "");
        //单聊对端阅读状态变化
        OppositeController.OnOppositeChangeListener listener = new OppositeController.OnOppositeChangeListener() {
            @Override
            public void onOppositeChanged(List<Long> msgs, List<Long> drafts) {
                // Only the drafts list is used; msgs is ignored. An empty drafts list sends
                // nothing.
                if (!drafts.isEmpty()) {
                    List<IMMessage> messageList = new ArrayList<>();
                    Iterator<Long> loop = drafts.iterator();
                    while (loop.hasNext()) {
                        Long msguuid = loop.next();
                        // Each id is looked up as a category 1 message, matching the peer-chat
                        // category used in markOppositeMessageRead.
                        IMMessage message = IMClient.getInstance().queryMessage(1, msguuid, true);
                        messageList.add(message);
                    }
                    // One processMessageList call per event, carrying every resolved message.
                    processMessageList(messageList, callback);
                }
            }

            // Configuration changes produce no script event.
            @Override
            public void onOppositeConfigChanged() {

            }
        };
        // Recorded so removeFromIMObservers can find it as an OnOppositeChangeListener.
        oppositeMsgStatusListeners.add(listener);
        // The channel is narrowed to short, matching the removal call.
        IMClient.getInstance().addOppositeChangeListener((short) arg.channel, listener);

        //群对端阅读状态变化
        GroupOppositeController.OnGroupOppositeChangeListener listener2 = new
            GroupOppositeController.OnGroupOppositeChangeListener() {

                // Resolves each receipt's message id as a category 2 message and sends them all in
                // one processMessageList call. An empty list sends nothing.
                @Override
                public void onReceiveOppositeInfo(List<GroupOppositeController.OppositeInfo> list) {
                    //通过查询拿到消息对象回调给前端
                    if (!list.isEmpty()) {
                        List<IMMessage> messageList = new ArrayList<>();
                        Iterator<GroupOppositeController.OppositeInfo> loop = list.iterator();
                        while (loop.hasNext()) {
                            GroupOppositeController.OppositeInfo info = loop.next();
                            IMMessage message = IMClient.getInstance().queryMessage(2, info.getMsgId(), true);
                            messageList.add(message);
                        }
                        processMessageList(messageList, callback);
                    }
                }

                // Results of this side's own receipt sends are not forwarded.
                @Override
                public void onSendOppositeRes(int result, List<Long> list) {

                }

                @Override
                public void onOppositeConfigChanged() {

                }
            };
        // Added to the shared raw list; the group branch of removeFromIMObservers removes it.
        oppositeMsgStatusListeners.add(listener2);
        IMClient.getInstance().addGroupOppositeChangeListener((short) arg.channel, listener2);

        //公共号对端阅读状态变化
        PubOppositeController.OnPubOppositeChangeListener listener3 =
            new PubOppositeController.OnPubOppositeChangeListener() {
                // Rebuilds the public-account session from pubUid and peerUid, then fetches one
                // local message at minSts and sends it as a one-element message list. maxSts is
                // not read.
                @Override
                public void onOppositeChanged(long pubUid, long peerUid, long minSts, long maxSts) {
                    // Category 3 and peerAppId 0 are fixed here; only the channel comes from the
                    // subscription argument.
                    SessionId sessionId = SessionId.obtain(pubUid, peerUid, 3, (short) 0,
                        (short) arg.channel);
                    // A limit of 1 means only the message at minSts is reported, even when the
                    // range reaches maxSts.
                    IMClient.getInstance().getLocalMessages(sessionId, minSts, 1, new IMClient.ResultCallback<List<IMMessage>>() {
                        @Override
                        public void onResult(List<IMMessage> messages) {
                            processMessageList(messages, callback);
                        }
                    });
                }

                @Override
                public void onOppositeConfigChanged() {
                }
            };
        // Third listener of the set, removed through the public-account branch.
        oppositeMsgStatusListeners.add(listener3);
        IMClient.getInstance().addPubOppositeChangeListener((short) arg.channel, listener3);

        // Stored by name; the three listeners above use the captured callback directly instead.
        oppositeMsgStatusCallBacks.put(callback.getCallbackName(), callback);
    }

    /**
     * No reply is sent through the callback. Only listener lists are processed; the JsCallback
     * maps keep their entries.
     */
    @PCSBMethod(name = "removeFromIMObservers")
    @Keep
    public void removeFromIMObservers(HostContext hostContext, final DXSDKChatListArgument arg, final JsCallback callback) {
        // Session listeners are removed with this call's channel. Opposite listeners are also
        // removed with this call's channel. Each list is cleared after removal.
        if (chatListChangedListeners != null) {
            // Each session listener is removed with this call's channel, which must equal the
            // channel it was added with.
            for (IMClient.SessionChangeListener listener : chatListChangedListeners) {
                IMClient.getInstance().removeSessionChangeListener((short) arg.channel, listener);
            }
            chatListChangedListeners.clear();
        }
        if (connectListeners != null) {
            // Connect listeners were added without a channel, so they are removed without one.
            for (IMClient.ConnectListener connectListener : connectListeners) {
                IMClient.getInstance().removeConnectListener(connectListener);
            }
            connectListeners.clear();
        }
        // All three opposite-listener kinds share one raw list. The instanceof chain routes each
        // element to its matching remove method.
        if (oppositeMsgStatusListeners != null) {
            for (Object listener : oppositeMsgStatusListeners) {
                // Peer receipts go to removeOppositeChangeListener, group receipts to the group
                // method, and public-account receipts to the pub method.
                if (listener instanceof OppositeController.OnOppositeChangeListener) {
                    IMClient.getInstance().removeOppositeChangeListener((short) arg.channel, (OppositeController.OnOppositeChangeListener) listener);
                } else if (listener instanceof GroupOppositeController.OnGroupOppositeChangeListener) {
                    IMClient.getInstance().removeGroupOppositeChangeListener((short) arg.channel, (GroupOppositeController.OnGroupOppositeChangeListener) listener);
                } else if (listener instanceof PubOppositeController.OnPubOppositeChangeListener) {
                    IMClient.getInstance().removePubOppositeChangeListener((short) arg.channel, (PubOppositeController.OnPubOppositeChangeListener) listener);
                }
            }
            oppositeMsgStatusListeners.clear();
        }
    }

    /**
     * Init argument for prepareByConfig. environment takes 0..3 and sdkConfig 0..4, with other
     * values falling to the defaults there. appId and channel are narrowed to short before use.
     */
    @PCSModel
    @Keep
    public static class DXSDKInitArgument {
        public int appId;
        public int channel;
        public int environment;
        public int sdkConfig;
    }

    /**
     * Used by login for its two strings. logOff, onAvatarTap and onConnectStatusChanged also
     * declare it but never read it.
     */
    @PCSModel
    @Keep
    public static class DXSDKLoginArgument {
        public String passport;
        public String password;
    }

    /**
     * Read only by setPushToken, which forwards it without checks.
     */
    @PCSModel
    @Keep
    public static class DXSDKTokenArgument {
        public String pushToken;
    }

    /**
     * Only getChatListByChannel reads channel; getChatList takes the same type and ignores it.
     */
    @PCSModel
    @Keep
    public static class DXSDKGetListArgument {
        public int channel;
    }

    /**
     * getAccountInfo reads category, chatID and channel; uuid is not read by any method here.
     * getDXUserInfo takes this type without reading it.
     */
    @PCSModel
    @Keep
    public static class DXSDKAccountArgument {
        public String uuid;
        public int category;
        public long chatID;
        public int channel;
    }

    /**
     * Session identity plus deleteMessage, which decides whether the session's messages are
     * removed along with it.
     */
    @PCSModel
    @Keep
    public static class DXSDKDeleteChatArgument {
        public long chatID;
        public int category;
        public int channel;
        public boolean deleteMessage;
        public long peerUid;
        public long peerAppId;
    }

    /**
     * startChat reads every field; readSessionSync uses only the five identity fields.
     */
    @PCSModel
    @Keep
    public static class DXSDKStartChatArgument {
        public long chatID;
        public int category;
        public long peerUid;
        public long peerAppId;
        public int channel;
        public boolean hideVoice;
        public boolean hidePlusExt;
    }

    /**
     * Shared by read-marking, delete, send and opposite-status queries. stsStr and msgIdStr
     * override sts and msgId when non-null. body is JSON text whose keys depend on type, as read
     * by json2ImMessage. uuid identifies the stored message for delete and query.
     */
    @PCSModel
    @Keep
    public static class DXSDKMessageArgument {
        public long chatID;
        public int category;
        public long peerUid;
        public long peerAppId;
        public int channel;
        public long sts;
        public String stsStr;
        public long msgId;
        public String msgIdStr;
        public String uuid;
        public int type;
        public String body;
    }

    /**
     * Query argument: ts with its string form for local reads, msgId with its string form for
     * server reads, and limit for both.
     */
    @PCSModel
    @Keep
    public static class DXSDKQueryMessageArgument {
        public long chatID;
        public int category;
        public long peerUid;
        public long peerAppId;
        public int channel;
        public long ts;
        public long msgId;
        public int limit;
        public String tsStr;
        public String msgIdStr;
    }

    /**
     * Carries only the channel used to register and remove listeners.
     */
    @PCSModel
    @Keep
    public static class DXSDKChatListArgument {
        public int channel;
    }

    /**
     * Flattens a message's header into JSON and embeds its typed body under "body". Ids and
     * timestamps are also written as strings, "msgIdStr" and "stsStr", and "stamp" repeats "sts".
     * A JSONException stops filling the remaining keys, but the partial object is still returned.
     */
    public static JSONObject imMessage2JSON(IMMessage msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", msg.getMsgUuid());
            jsonObject.put("msgId", msg.getMsgId());
            jsonObject.put("msgIdStr", "" + msg.getMsgId());
            jsonObject.put("category", msg.getCategory());
            jsonObject.put("type", msg.getMsgType());
            jsonObject.put("direction", msg.getDirection());
            jsonObject.put("msgStatus", msg.getMsgStatus());
            jsonObject.put("fileStatus", msg.getFileStatus());
            jsonObject.put("stamp", msg.getSts());
            jsonObject.put("sts", msg.getSts());
            jsonObject.put("stsStr", "" + msg.getSts());
            jsonObject.put("channel", msg.getChannel());
            jsonObject.put("peerAppId", msg.getPeerAppId());
            jsonObject.put("receipt", msg.isReceipt());
            jsonObject.put("fromUid", msg.getFromUid());
            jsonObject.put("toUid", msg.getToUid());
            jsonObject.put("peerUid", msg.getPeerUid());
            jsonObject.put("chatID", msg.getChatId());
            // Maps the SDK opposite status to the script's codes: 1 or 3 becomes 6, anything else
            // becomes 4. For example, 3 gives 6 and 0 gives 4.
            jsonObject.put("oppositeStatus", (msg.getMsgOppositeStatus() == 1 || msg
                .getMsgOppositeStatus() == 3 ? 6 : 4));
            // A short display string per type, from getDefaultContentSummary.
            jsonObject.put("messageOverview", getDefaultContentSummary(msg));
            jsonObject.put("deviceType", msg.getPeerDeviceType());
            // Always the empty string; the session is identified by chatID, peerUid, category and
            // channel.
            jsonObject.put("sessionId", "");
            jsonObject.put("sessionSeqId", msg.getMsgSeqid());
            jsonObject.put("fromName", msg.getFromName());
            jsonObject.put("groupName", msg.getGroupName());
            jsonObject.put("extension", msg.getExtension());
            // Read once so the special case below can test the original value after the body is
            // built.
            long peerUid = msg.getPeerUid();
            // For a type code outside imMessageBody2JSON's switch this is an empty object, never
            // null, because msg is non-null here.
            jsonObject.put("body", imMessageBody2JSON(msg));
            // For category 3 with pub category 5 and no peer uid, this overwrites the "peerUid"
            // key written above with the peer uid derived from the message's SessionId.
            // JSONObject.put replaces an existing key.
            if (msg.getCategory() == 3 && msg.getPubCategory() == 5 && peerUid == 0) {
                jsonObject.put("peerUid", SessionId.obtainFromMessage(msg).getPeerUid());
            }
        } catch (JSONException ignored) {

        }
        return jsonObject;
    }

    /**
     * Returns a display string per message type. Text-like types return their own text. Type 11
     * wraps the emotion name in brackets, so "smile" becomes "[smile]". Type 14 prefixes the
     * notice title with a bracketed label. Types 6 and 7 share one label. Codes without a case,
     * including 15, 16, 18 through 21 and 100, get the default string.
     */
    public static String getDefaultContentSummary(IMMessage message) {
        String summary = "";
        // Each cast below assumes the type code matches the concrete message class, as elsewhere
        // in this file.
        switch (message.getMsgType()) {
            case 1:
                summary = ((TextMessage) message).getText();
                break;
            case 2:
                summary = "[语音]";
                break;
            case 3:
                summary = "[视频]";
                break;
            case 4:
                summary = "[图片]";
                break;
            case 5:
                summary = "[日历事件]";
                break;
            case 6:
                summary = "[链接]";
                break;
            case 7:
                summary = "[链接]";
                break;
            case 8:
                summary = "[文件]";
                break;
            case 9:
                summary = "[位置]";
                break;
            case 10:
                summary = "[名片]";
                break;
            case 11:
                // Only the emotion name is shown, inside square brackets.
                summary = "[" + ((EmotionMessage) message).getName() + "]";
                break;
            case 12:
                summary = ((EventMessage) message).getText();
                break;
            case 13:
                summary = "[模板消息]";
                break;
            case 14:
                // The notice title is appended directly after the fixed label, with no separator.
                summary = "[公告]" + ((NoticeMessage) message).getTitle();
                break;
            case 17:
                summary = "[自定义消息]";
                break;
            default:
                // Covers every type code without its own case, so each message still gets a
                // non-empty summary.
                summary = "低版本不支持，请升级高版本查看";
        }
        return summary;
    }

    /**
     * Returns null for a null message and otherwise an object of type-specific keys. Codes outside
     * the switch yield an empty object. Each case has its own try, so a JSONException keeps the
     * keys written before it. Most key names match those json2ImMessage reads, which lets a body
     * taken from a message feed sendMessage or deleteOneMessage.
     */
    public static JSONObject imMessageBody2JSON(IMMessage message) {
        JSONObject object = null;
        if (message != null) {
            object = new JSONObject();
            switch (message.getMsgType()) {
                // Text carries styling with the text; json2ImMessage requires all five keys back.
                case 1:
                    try {
                        TextMessage msg = (TextMessage) message;
                        object.put("text", msg.getText());
                        object.put("fontName", msg.getFontName());
                        object.put("fontSize", msg.getFontSize());
                        object.put("bold", msg.isBold());
                        object.put("cipherType", msg.getCipherType());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 2:
                    try {
                        AudioMessage msg = (AudioMessage) message;
                        // Written as "localPath"; json2ImMessage accepts this key or "path".
                        object.put("localPath", msg.getPath());
                        object.put("codec", msg.getCodec());
                        object.put("duration", msg.getDuration());
                        object.put("url", msg.getUrl());
                        object.put("custom", msg.getCustom(new String[0]));
                        object.put("token", msg.getToken());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 3:
                    try {
                        VideoMessage msg = (VideoMessage) message;
                        object.put("localPath", msg.getPath());
                        object.put("screenshotURL", msg.getScreenshotUrl());
                        object.put("duration", msg.getDuration());
                        object.put("videoURL", msg.getUrl());
                        object.put("screenshot", msg.getScreenshotPath());
                        object.put("custom", msg.getCustom(new String[0]));
                        object.put("token", msg.getToken());
                        object.put("size", msg.getSize());
                        object.put("width", msg.getWidth());
                        object.put("height", msg.getHeight());
                        // The message's sts is written as "timestamp", which json2ImMessage passes
                        // to createVideoMessage.
                        object.put("timestamp", msg.getSts());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 4:
                    try {
                        ImageMessage msg = (ImageMessage) message;
                        // The local file path appears under "localCache" here, while other media
                        // use "localPath".
                        object.put("localCache", msg.getPath());
                        object.put("uploadSourceImage", msg.isUploadSourceImage());
                        object.put("thumbnail", msg.getThumbnailUrl());
                        object.put("normal", msg.getNormalUrl());
                        object.put("original", msg.getOriginalUrl());
                        // In this case "type" holds the image type, not the message type code.
                        object.put("type", msg.getImageType());
                        object.put("token", msg.getToken());
                        object.put("size", msg.getSize());
                        object.put("timestamp", msg.getSts());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 5:
                    try {
                        CalendarMessage msg = (CalendarMessage) message;
                        object.put("dtstart", msg.getDtstart());
                        object.put("dtend", msg.getDtend());
                        object.put("summary", msg.getSummary());
                        object.put("location", msg.getLocation());
                        object.put("trigger", msg.getTrigger());
                        object.put("participant", msg.getParticipant());
                        object.put("remark", msg.getRemark());
                        object.put("calendarID", msg.getCalendarId());
                        object.put("senderNick", msg.getFromName());
                        object.put("senderUid", msg.getFromUid());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 6:
                    try {
                        LinkMessage msg = (LinkMessage) message;
                        object.put("title", msg.getTitle());
                        object.put("image", msg.getImage());
                        object.put("content", msg.getContent());
                        object.put("link", msg.getLink());
                        object.put("extension", msg.getExtension());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 7:
                    try {
                        MultiLinkMessage msg = (MultiLinkMessage) message;
                        object.put("num", msg.getNum());
                        object.put("content", msg.getContent());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 8:
                    try {
                        FileMessage msg = (FileMessage) message;
                        object.put("localPath", msg.getPath());
                        object.put("fileId", msg.getFileId());
                        object.put("url", msg.getUrl());
                        object.put("name", msg.getName());
                        object.put("format", msg.getFormat());
                        object.put("token", msg.getToken());
                        object.put("custom", msg.getCustom(new String[0]));
                        object.put("size", msg.getSize());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 9:
                    try {
                        GPSMessage msg = (GPSMessage) message;
                        object.put("latitude", msg.getLatitude());
                        object.put("longitude", msg.getLongitude());
                        object.put("name", msg.getName());
                    } catch (JSONException ignored) {
                    }
                    break;
                // Codes 10 and 18 share one layout, both read as VCardMessage.
                case 10:
                case 18:
                    try {
                        VCardMessage msg = (VCardMessage) message;
                        object.put("uid", msg.getUid());
                        object.put("name", msg.getName());
                        object.put("account", msg.getAccount());
                        object.put("type", msg.getType());
                        object.put("subtype", msg.getSubtype());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 11:
                    try {
                        EmotionMessage msg = (EmotionMessage) message;
                        // The emotion's group is written under "category", which json2ImMessage
                        // reads back as createEmotionMessage's first argument.
                        object.put("category", msg.getGroup());
                        object.put("type", msg.getType());
                        object.put("name", msg.getName());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 12:
                    try {
                        EventMessage msg = (EventMessage) message;
                        object.put("type", msg.getType());
                        object.put("text", msg.getText());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 13:
                    try {
                        TemplateMessage msg = (TemplateMessage) message;
                        object.put("templateName", msg.getTemplateName());
                        object.put("title", msg.getTitle());
                        object.put("content", msg.getContent());
                        object.put("linkName", msg.getLinkName());
                        object.put("linkURL", msg.getLinkUrl());
                        object.put("extension", msg.getExtension());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 14:
                    try {
                        NoticeMessage msg = (NoticeMessage) message;
                        object.put("title", msg.getTitle());
                        object.put("image", msg.getImage());
                        object.put("content", msg.getContent());
                        object.put("link", msg.getLink());
                        object.put("extension", msg.getExtension());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 15:
                    try {
                        CallMessage msg = (CallMessage) message;
                        object.put("status", msg.getStatus());
                        object.put("callDuration", msg.getCallDuration());
                        object.put("hasCallback", msg.isHasCallback());
                        object.put("uid", msg.getUid());
                        object.put("peerUid", msg.getPeerUid());
                        object.put("roles", msg.getRoles());
                        object.put("callType", msg.getCallType());
                        object.put("startCallTs", msg.getStartCallTs());
                        object.put("startTalkTs", msg.getStartTalkTs());
                        object.put("endTs", msg.getEndTs());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 16:
                    try {
                        RedPacketMessage msg = (RedPacketMessage) message;
                        object.put("rpid", msg.getRpid());
                        object.put("type", msg.getType());
                        object.put("greetings", msg.getGreetings());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 17:
                    try {
                        GeneralMessage msg = (GeneralMessage) message;
                        object.put("type", msg.getType());
                        // The raw data bytes are decoded as UTF-8, and json2ImMessage encodes them
                        // back with UTF-8. UTF-8 is a charset every Java platform must support.
                        object.put("data", new String(msg.getData(), "UTF-8"));
                    } catch (JSONException | UnsupportedEncodingException e) {

                    }
                    break;
                case 19:
                    try {
                        CustomEmotionMessage msg = (CustomEmotionMessage) message;
                        object.put("category", msg.getCategory());
                        object.put("packageId", msg.getPackageId());
                        object.put("packageName", msg.getPackageName());
                        object.put("emotionId", msg.getEmotionId());
                        object.put("name", msg.getName());
                        // "type" holds the emotion type string here, mirroring setEmotionType in
                        // json2ImMessage.
                        object.put("type", msg.getEmotionType());
                        object.put("params", msg.getParams());
                        object.put("fileType", msg.getFileType());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 20:
                    try {
                        QuoteMessage msg = (QuoteMessage)message;
                        // Quote fields are copied as returned by the getters, and json2ImMessage
                        // reads each back with getString.
                        object.put("lastReplyMessage", msg.getLastReplyMessage());
                        object.put("quotedMessages", msg.getQuotedMessages());
                        object.put("searchText", msg.getSearchText());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 21:
                    try {
                        DynamicMessage msg = (DynamicMessage)message;
                        object.put("title", msg.getTitle());
                        object.put("dxData", msg.getDxData());
                        object.put("appData", msg.getAppData());
                    } catch (JSONException ignored) {
                    }
                    break;
                case 100:
                    try {
                        UNKnownMessage msg = (UNKnownMessage) message;
                        // Keeps the payload and original type code of a message the SDK could not
                        // classify, so it can round-trip as type 100.
                        object.put("data", msg.getData());
                        object.put("originalType", msg.getOriginalType());
                    } catch (JSONException ignored) {
                    }
                    break;
            }
        }
        return object;
    }

    /**
     * Builds a message of msgType from the keys imMessageBody2JSON writes. It returns null for a
     * null object, for an unknown type, or when any required key is missing or has the wrong type.
     * In cases that create the message before reading every key, the catch resets msg to null.
     * Cases 9, 10/18, 11 and 17 read all keys before creating it, so a failure there leaves msg
     * null without a reset.
     */
    public static IMMessage json2ImMessage(JSONObject object, int msgType) {
        IMMessage msg = null;
        if (object != null) {
            switch (msgType) {
                case 1:
                    try {
                        // All five keys are required; for example, text present but fontSize
                        // missing discards the created message.
                        String text = object.getString("text");
                        msg = ClipboardUtils.createTextMessage(text);
                        ((TextMessage) msg).setFontSize(object.getInt("fontSize"));
                        ((TextMessage) msg).setFontName(object.getString("fontName"));
                        ((TextMessage) msg).setBold(object.getBoolean("bold"));
                        ((TextMessage) msg).setCipherType((short) object.getInt("cipherType"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 2:
                    try {
                        // This reads the key "localPath", which imMessageBody2JSON writes, and
                        // falls back to the key "path" when "localPath" is absent.
                        String localPath = object.has("localPath") ? object.getString("localPath") : object.getString("path");
                        // The zero initialisers are overwritten below. Values are narrowed to
                        // short, so a duration of 40000 becomes -25536.
                        short codec = 0;
                        short duration = 0;
                        // Both "codec" and "duration" must be present, or the message is
                        // discarded.
                        codec = (short) object.getInt("codec");
                        duration = (short) object.getInt("duration");
                        msg = ClipboardUtils.createAudioMessage(localPath, codec, duration);
                        ((AudioMessage) msg).setUrl(object.getString("url"));
                        ((AudioMessage) msg).setCustom(object.getString("custom"), new String[0]);
                        ((AudioMessage) msg).setToken(object.getString("token"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 3:
                    try {
                        // Eleven keys are required in all. width and height are narrowed to short
                        // after reading.
                        String videoPath = object.getString("localPath");
                        String screenshotPath = object.getString("screenshot");
                        long timestamp = object.getLong("timestamp");
                        int duration = object.getInt("duration");
                        short width = (short) object.getInt("width");
                        short height = (short) object.getInt("height");
                        int size = object.getInt("size");
                        msg = ClipboardUtils.createVideoMessage(videoPath, screenshotPath, timestamp, duration, width, height, size);
                        ((VideoMessage) msg).setScreenshotUrl(object.getString("screenshotURL"));
                        ((VideoMessage) msg).setUrl(object.getString("videoURL"));
                        ((VideoMessage) msg).setCustom(object.getString("custom"), new String[0]);
                        ((VideoMessage) msg).setToken(object.getString("token"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 4:
                    try {
                        // "localCache" and "uploadSourceImage" feed the factory; the other keys
                        // are applied by setters and are just as mandatory.
                        String localCache = object.getString("localCache");
                        boolean uploadSourceImage = object.getBoolean("uploadSourceImage");
                        msg = ClipboardUtils.createImageMessage(localCache, uploadSourceImage);
                        ((ImageMessage) msg).setThumbnailUrl(object.getString("thumbnail"));
                        ((ImageMessage) msg).setNormalUrl(object.getString("normal"));
                        ((ImageMessage) msg).setOriginalUrl(object.getString("original"));
                        ((ImageMessage) msg).setImageType(object.getString("type"));
                        ((ImageMessage) msg).setToken(object.getString("token"));
                        ((ImageMessage) msg).setSize(object.getLong("size"));
                        ((ImageMessage) msg).setSts(object.getLong("timestamp"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 5:
                    try {
                        // Start and end are read as longs and passed with summary, location and
                        // trigger to the factory. The remaining keys are set afterwards.
                        long dtstart = object.getLong("dtstart");
                        long dtend = object.getLong("dtend");
                        String summary = object.getString("summary");
                        String location = object.getString("location");
                        String trigger = object.getString("trigger");
                        msg = ClipboardUtils.createCalendarMessage(dtstart, dtend, summary, location, trigger);
                        ((CalendarMessage) msg).setCalendarId(object.getLong("calendarID"));
                        ((CalendarMessage) msg).setParticipant(object.getString("participant"));
                        ((CalendarMessage) msg).setRemark(object.getString("remark"));
                        ((CalendarMessage) msg).setFromName(object.getString("senderNick"));
                        ((CalendarMessage) msg).setFromUid(object.getLong("senderUid"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 6:
                    try {
                        // The factory takes link first, then title, image and content, unlike the
                        // order the body keys are written in.
                        String link = object.getString("link");
                        String title = object.getString("title");
                        String image = object.getString("image");
                        String content = object.getString("content");
                        msg = ClipboardUtils.createLinkMessage(link, title, image, content);
                        ((LinkMessage) msg).setExtension(object.getString("extension"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 7:
                    try {
                        // Types 7, 13, 14, 15, 16, 19, 20, 21 and 100 are created with
                        // constructors and filled only by the setters in their case.
                        msg = new MultiLinkMessage();
                        // num is narrowed from int to short before being set.
                        short num = (short) object.getInt("num");
                        ((MultiLinkMessage) msg).setNum(num);
                        String content = object.getString("content");
                        ((MultiLinkMessage) msg).setContent(content);
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 8:
                    try {
                        String localPath = object.getString("localPath");
                        String fileName = object.getString("name");
                        String format = object.getString("format");
                        msg = ClipboardUtils.createFileMessage(localPath, fileName, format);
                        ((FileMessage) msg).setFileId(object.getString("fileId"));
                        ((FileMessage) msg).setUrl(object.getString("url"));
                        ((FileMessage) msg).setToken(object.getString("token"));
                        ((FileMessage) msg).setCustom(object.getString("custom"), new String[0]);
                        ((FileMessage) msg).setSize(object.getLong("size"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 9:
                    try {
                        // All four keys, including "imgUrl", are read before createGPSMessage. Any
                        // missing key leaves msg null, so the empty catch needs no reset.
                        double latitude = object.getDouble("latitude");
                        double longitude = object.getDouble("longitude");
                        String name = object.getString("name");
                        String imgUrl = object.getString("imgUrl");
                        msg = ClipboardUtils.createGPSMessage(latitude, longitude, name, imgUrl);
                    } catch (JSONException e) {
                    }
                    break;
                case 10:
                case 18:
                    try {
                        // type and subtype are narrowed to short. Every read precedes the factory
                        // call, so failure leaves msg null.
                        long vcarduid = object.getLong("uid");
                        String name = object.getString("name");
                        String account = object.getString("account");
                        short type = (short) object.getInt("type");
                        short subtype = (short) object.getInt("subtype");
                        msg = ClipboardUtils.createVCardMessage(vcarduid, name, account, type, subtype);
                    } catch (JSONException e) {
                    }
                    break;
                case 11:
                    try {
                        // All three fields are strings, including "category", which
                        // imMessageBody2JSON fills from the emotion's group.
                        String category = object.getString("category");
                        String type = object.getString("type");
                        String name = object.getString("name");
                        msg = ClipboardUtils.createEmotionMessage(category, type, name);
                    } catch (JSONException e) {
                    }
                    break;
                case 12:
                    try {
                        // The message is created from text, and "type" is then required and
                        // applied as a string.
                        String text = object.getString("text");
                        msg = ClipboardUtils.createEventMessage(text);
                        ((EventMessage) msg).setType(object.getString("type"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 13:
                    try {
                        // Every setter's key is mandatory; missing "extension", for instance,
                        // throws after construction and triggers the reset.
                        msg = new TemplateMessage();
                        ((TemplateMessage) msg).setTemplateName(object.getString("templateName"));
                        ((TemplateMessage) msg).setTitle(object.getString("title"));
                        ((TemplateMessage) msg).setContent(object.getString("content"));
                        ((TemplateMessage) msg).setLinkName(object.getString("linkName"));
                        ((TemplateMessage) msg).setLinkUrl(object.getString("linkURL"));
                        ((TemplateMessage) msg).setExtension(object.getString("extension"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 14:
                    try {
                        msg = new NoticeMessage();
                        ((NoticeMessage) msg).setTitle(object.getString("title"));
                        ((NoticeMessage) msg).setImage(object.getString("image"));
                        ((NoticeMessage) msg).setContent(object.getString("content"));
                        ((NoticeMessage) msg).setLink(object.getString("link"));
                        ((NoticeMessage) msg).setExtension(object.getString("extension"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 15:
                    try {
                        // All ten call fields are mandatory, and numeric ones must be readable as
                        // int or long.
                        msg = new CallMessage();
                        ((CallMessage) msg).setStatus(object.getInt("status"));
                        ((CallMessage) msg).setCallDuration(object.getLong("callDuration"));
                        ((CallMessage) msg).setHasCallback(object.getBoolean("hasCallback"));
                        ((CallMessage) msg).setUid(object.getLong("uid"));
                        ((CallMessage) msg).setPeerUid(object.getLong("peerUid"));
                        ((CallMessage) msg).setRoles(object.getInt("roles"));
                        ((CallMessage) msg).setCallType(object.getInt("callType"));
                        ((CallMessage) msg).setStartCallTs(object.getLong("startCallTs"));
                        ((CallMessage) msg).setStartTalkTs(object.getLong("startTalkTs"));
                        ((CallMessage) msg).setEndTs(object.getLong("endTs"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 16:
                    try {
                        // The red packet type is narrowed to short.
                        msg = new RedPacketMessage();
                        ((RedPacketMessage) msg).setGreetings(object.getString("greetings"));
                        ((RedPacketMessage) msg).setType((short) object.getInt("type"));
                        ((RedPacketMessage) msg).setRpid(object.getLong("rpid"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 17:
                    try {
                        // The string is encoded to UTF-8 bytes and "type" is read as an argument
                        // before createGeneralMessage runs, so a missing key leaves msg null.
                        String data = object.getString("data");
                        msg = ClipboardUtils.createGeneralMessage(data.getBytes("UTF-8"), object.getInt("type"));
                    } catch (JSONException | UnsupportedEncodingException e) {
                    }
                    break;
                case 19:
                    try {
                        // "category" is read as an int here, unlike the string "category" of type
                        // 11.
                        msg = new CustomEmotionMessage();
                        ((CustomEmotionMessage) msg).setCategory(object.getInt("category"));
                        ((CustomEmotionMessage) msg).setPackageId(object.getString("packageId"));
                        ((CustomEmotionMessage) msg).setPackageName(object.getString("packageName"));
                        ((CustomEmotionMessage) msg).setEmotionId(object.getString("emotionId"));
                        ((CustomEmotionMessage) msg).setName(object.getString("name"));
                        ((CustomEmotionMessage) msg).setEmotionType(object.getString("type"));
                        ((CustomEmotionMessage) msg).setParams(object.getString("params"));
                        ((CustomEmotionMessage) msg).setFileType(object.getInt("fileType"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 20:
                    try {
                        // The three quote strings are set in a different order from the one
                        // imMessageBody2JSON writes them in, which has no effect on the result.
                        msg = new QuoteMessage();
                        ((QuoteMessage)msg).setQuotedMessages(object.getString("quotedMessages"));
                        ((QuoteMessage)msg).setLastReplyMessage(object.getString("lastReplyMessage"));
                        ((QuoteMessage)msg).setSearchText(object.getString("searchText"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                case 21:
                    try {
                        msg = new DynamicMessage();
                        ((DynamicMessage)msg).setAppData(object.getString("appData"));
                        ((DynamicMessage)msg).setDxData(object.getString("dxData"));
                        ((DynamicMessage)msg).setTitle(object.getString("title"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                // Type 100 restores the unclassified payload and its original type code.
                case 100:
                    try {
                        msg = new UNKnownMessage();
                        ((UNKnownMessage)msg).setData(object.getString("data"));
                        ((UNKnownMessage)msg).setOriginalType(object.getInt("originalType"));
                    } catch (JSONException e) {
                        msg = null;
                    }
                    break;
                // Unknown type codes return null, which sendMessage and deleteOneMessage report as
                // failure.
                default:
                    break;
            }
        }
        return msg;
    }

    /**
     * Returns the host app's versionName, or the empty string when the package lookup throws
     * NameNotFoundException. In that case the exception message is logged with an empty tag.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // Looks up the app's own package with flags 0, which is enough for versionName.
            PackageInfo pi = context.getApplicationContext().getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }

    /**
     * An inner, non-static class so onAvatarClick can call the enclosing module's avatarClicked.
     * Taps reach only the avatar callbacks of the DXSDKModule instance that created the adapter.
     */
    public class MyCommonAdapter extends CommonAdapter {

        @Override
        public void onAvatarClick(View v, SessionMessageItem message) {
            avatarClicked(message);
        }
    }

    /**
     * Carries the two hide flags from startChat into each fragment it creates. It is an inner
     * class, so the adapter it builds belongs to the same module instance.
     */
    public class PicassoDXSessionProvider extends SessionProvider {

        public boolean hideVoiceBtn = false;
        public boolean hideExtraBtn = false;

        @Override
        public SessionFragment createSessionFragment() {
            // A new fragment per call; its flags and adapter are assigned after construction.
            PicassoDXSessionFragment sessionFragment = new PicassoDXSessionFragment();
            sessionFragment.hideExtraBtn = hideExtraBtn;
            sessionFragment.hideVoiceBtn = hideVoiceBtn;
            // Created through this provider's enclosing module, tying avatar taps to that module's
            // callback map.
            sessionFragment.commonAdapter = new MyCommonAdapter();
            return sessionFragment;
        }
    }

    /**
     * A static nested class, so it holds no module reference; the provider injects the adapter and
     * flags through public fields.
     */
    public static class PicassoDXSessionFragment extends SessionFragment {
        public CommonAdapter commonAdapter;
        public boolean hideVoiceBtn = false;
        public boolean hideExtraBtn = false;

        /**
         * The anonymous adapter reads hideVoiceBtn and hideExtraBtn when getInputBarLayout runs,
         * not when this initializer runs. Flags assigned by the provider after construction
         * therefore still take effect.
         */
        private ISendPanelAdapter mSendPanelAdapter = new DefaultSendPanelAdapter() {
            @Override
            protected int getInputBarLayout(Context context) {

                // Both flags are tested first, because either single-flag branch below would
                // otherwise catch that case. For example, hideVoiceBtn true and hideExtraBtn false
                // picks picasso_dx_send_panel_extra_input_emotion_bar.
                if (hideVoiceBtn && hideExtraBtn) {
                    return R.layout.picasso_dx_send_panel_input_emotion_bar;
                } else if (hideVoiceBtn) {
                    return R.layout.picasso_dx_send_panel_extra_input_emotion_bar;
                } else if (hideExtraBtn) {
                    return R.layout.picasso_dx_send_panel_voice_input_emotion_bar;
                } else {
                    return R.layout.picasso_dx_send_panel_all_bar;
                }
            }
        };

        @Override
        public ISendPanelAdapter getSendPanelAdapter() {
            // Returns the single adapter created with the fragment, so every caller sees the same
            // instance.
            return mSendPanelAdapter;
        }

        @Override
        public IMsgViewAdapter getMsgViewAdapter() {
            // A new MsgViewAdapter on each call. Its getCommonAdapter returns the fragment's
            // commonAdapter field as it is at call time, which stays null unless the provider set
            // it.
            return new MsgViewAdapter() {
                @Override
                public ICommonAdapter getCommonAdapter() {
                    return commonAdapter;
                }
            };
        }
    }
}
