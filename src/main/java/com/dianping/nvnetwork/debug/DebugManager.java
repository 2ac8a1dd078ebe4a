/*
 * Keeps the figures the debug panel shows and updates them from DebugEvent objects taken off the
 * event bus. start subscribes once and handles events on the Android main thread, where each code
 * bumps a counter, sets a tunnel flag, or adds, merges or removes a ConnectionInfo keyed by its
 * id. After every event, the single registered listener is told to redraw. City names for
 * connection and push tunnel IPs come from an HTTP lookup, are memoised in cityCache and are
 * written back into the shown records. stop ends the subscription, and the open/close methods post
 * Message objects with fixed what codes onto the bus.
 */
package com.dianping.nvnetwork.debug;

import android.os.Message;
import android.text.TextUtils;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;
import com.dianping.nvnetwork.http.impl.RequestExecutor;
import com.dianping.nvnetwork.util.EventBus;

import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 调试面板展示信息管理
 */
class DebugManager {
    /**
     * Lazily created singleton; volatile so the double-checked creation in getInstance publishes a
     * fully built object to other threads.
     */
    private volatile static DebugManager instance = null;
    /**
     * Live connections keyed by ConnectionInfo.id; the panel reads its values on every refresh.
     */
    public Map<String, ConnectionInfo> connections = new ConcurrentHashMap<>();
    /**
     * These counters are static, so they keep their values across stop and start and are not reset
     * by any code here; only the main-thread subscriber increments them.
     */
    public static int cipRequestCount;
    public static int cipSucceededCount;
    public static int cipFailedCount;
    public static int cipFailoverCount;
    public static int httpRequestCount;
    public static int httpSucceededCount;
    public static int httpFailedCount;
    public static int pushMessageCount;
    /**
     * Set directly by a tunnel status event and recomputed as "at least one connection" whenever a
     * connection is added or removed, so whichever event came last wins.
     */
    public boolean tunnelConnected;
    public boolean pushTunnelConnected;
    /**
     * Key is the push tunnel IP and value is its city once the lookup returns; null while the push
     * tunnel is down.
     */
    public Map.Entry<String, String> pushTunnelEntry;
    /**
     * Raw login status from the push event; the panel maps 0 to 3 to labels.
     */
    public int pushLoginStatus;
    private DebugListener listener;
    /**
     * Maps an IP to an (IP, city) entry; a null value means the lookup is pending or failed, which
     * still stops fillCity from querying that IP again.
     */
    private ConcurrentHashMap<String, Map.Entry<String, String>> cityCache = new ConcurrentHashMap<>();
    private Subscription subscription;
    private RequestExecutor executor = new RequestExecutor();

    private DebugManager() {
    }

    public static DebugManager getInstance() {
        // The unlocked read skips the lock once the instance exists, and the second check inside
        // the lock stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (DebugManager.class) {
                if (instance == null) {
                    instance = new DebugManager();
                }
            }
        }
        return instance;
    }

    /**
     * 订阅浮窗事件
     */
    public void start() {
        // The guard keeps repeated start calls from adding duplicate subscriptions; the Message
        // posts below still run on every call.
        if (subscription == null) {
            subscription = EventBus.getInstance().toObservable(DebugEvent.class)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DebugEvent>() {
                        @Override
                        public void call(DebugEvent event) {
                            switch (event.code) {
                                case NV_DEBUG_EVENT_CODE_SHARK_TUNNEL_STATUS_CHANGE:
                                    // Unboxes the payload, so this event must carry a non-null
                                    // Boolean.
                                    tunnelConnected = (boolean) event.data;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_COUNT_ADD:
                                    cipRequestCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_SUCCEEDED_COUNT_ADD:
                                    cipSucceededCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_FAILED_COUNT_ADD:
                                    cipFailedCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_COUNT_ADD:
                                    httpRequestCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_SUCCEEDED_COUNT_ADD:
                                    httpSucceededCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_HTTP_REQUEST_FAILED_COUNT_ADD:
                                    httpFailedCount++;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CIP_REQUEST_FAILOVER_COUNT_ADD:
                                    cipFailoverCount++;
                                    break;

                                case NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_ADDED:
                                    // 添加长连信息
                                    ConnectionInfo add = (ConnectionInfo) event.data;
                                    // A repeated ADDED for a known id merges into the stored
                                    // object instead of replacing it.
                                    ConnectionInfo cur = connections.get(add.id);
                                    if (cur != null) {
                                        cur.update(add);
                                    } else {
                                        connections.put(add.id, add);
                                    }
                                    // Takes the city from the cache or starts a lookup for this
                                    // IP.
                                    fillCity(add);
                                    // Derived from the map: for example, removing the last of two
                                    // connections makes the size 0 and flips this to false.
                                    tunnelConnected = connections.size() > 0;
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_INFO_CHANGE:
                                    // 更新长连信息
                                    ConnectionInfo change = (ConnectionInfo) event.data;
                                    cur = connections.get(change.id);
                                    // Changes for ids that were never added are ignored.
                                    if (cur != null) {
                                        cur.update(change);
                                    }
                                    break;
                                case NV_DEBUG_EVENT_CODE_SHARK_CONNECTION_REMOVED:
                                    // 删除长连信息
                                    ConnectionInfo remove = (ConnectionInfo) event.data;
                                    connections.remove(remove.id);
                                    tunnelConnected = connections.size() > 0;
                                    break;

                                case NV_SHARK_PUSH_DEBUG_EVENT_CODE_TUNNEL_STATUS_CHANGE:
                                    String pushIp = (String) event.data;
                                    // A non-null IP means the push tunnel is up; null means it is
                                    // down and clears the push details.
                                    if (event.data != null) {
                                        pushTunnelConnected = true;
                                        pushTunnelEntry = new AbstractMap.SimpleEntry<String, String>(pushIp, null);
                                        // This lookup bypasses cityCache, so each push status
                                        // change that carries an IP issues a fresh query; the
                                        // result reaches the panel through pushTunnelEntry.
                                        lookupCity(pushTunnelEntry.getKey());
                                    } else {
                                        pushTunnelConnected = false;
                                        pushTunnelEntry = null;
                                    }
                                    break;
                                case NV_SHARK_PUSH_DEBUG_EVENT_CODE_LOGIN_STATUS_CHANGE:
                                    // Unboxes to int, so the payload must be a non-null Integer.
                                    pushLoginStatus = (int) event.data;
                                    break;
                                case NV_SHARK_PUSH_DEBUG_EVENT_CODE_RECEIVE_MSG:
                                    pushMessageCount++;
                                    break;
                                default:
                                    break;
                            }
                            // Runs after every event, including default codes that changed
                            // nothing, so the listener may redraw with unchanged data.
                            if (listener != null) {
                                listener.onDebugChanged();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors are only printed.
                            throwable.printStackTrace();
                        }
                    });
        }
        // Posted on every start call, even when the subscription already existed.
        Message openTunnelMessage = new Message();
        openTunnelMessage.what = 30001;
        EventBus.getInstance().post(openTunnelMessage);
        Message openPushTunnelMessage = new Message();
        openPushTunnelMessage.what = 10004;
        EventBus.getInstance().post(openPushTunnelMessage);
    }

    /**
     * 获取ip对应的city，并保存缓存，更新对应连接与推送信息中的城市
     */
    private void lookupCity(final String ip) {
        // GET request with the IP appended to the lookup query string.
        Request request = new Request.Builder()
                .url("http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json&ip=" + ip)
                .get();
        // The request runs on the io scheduler and the reply is handled on the main thread, the
        // same thread that mutates connections and pushTunnelEntry in the event handler.
        executor.exec(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response2>() {
                    @Override
                    public void call(Response2 response) {
                        // Responses that are not successful are dropped, which leaves any cache
                        // entry with a null city.
                        if (response.isSuccess()) {
                            try {
                                String respStr = new String(response.result());
                                JSONObject jsonObject = new JSONObject(respStr);
                                // getString throws if the JSON has no city key; this happens
                                // before any write, so the catch leaves all state unchanged.
                                String city = jsonObject.getString("city");
                                // Only an entry created by fillCity exists to be updated;
                                // push-only IPs have no cache entry.
                                Map.Entry<String, String> entry = cityCache.get(ip);
                                if (entry != null) {
                                    entry.setValue(city);
                                }
                                // Several connections may share one IP, so every match gets the
                                // city.
                                for (String key : connections.keySet()) {
                                    ConnectionInfo conn = connections.get(key);
                                    if (TextUtils.equals(ip, conn.ip)) {
                                        conn.city = city;
                                    }
                                }
                                // The push tunnel may have moved to another IP while the query
                                // ran, so the key is checked again.
                                if (pushTunnelEntry != null && pushTunnelEntry.getKey().equals(ip)) {
                                    pushTunnelEntry.setValue(city);
                                }

                                if (listener != null) {
                                    listener.onDebugChanged();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    // Request errors are ignored, which leaves the cache entry with a null city.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    // 连接没有城市时先从缓存中取，缓存中没有则发起查询
    private void fillCity(ConnectionInfo conn) {
        // Connections that already carry a city skip the cache entirely.
        if (TextUtils.isEmpty(conn.city)) {
            Map.Entry<String, String> entry = cityCache.get(conn.ip);
            if (entry != null) {
                // A null value marks a pending lookup, so no second query is sent; the connection
                // gets its city later when lookupCity scans connections by IP.
                if (entry.getValue() != null) {
                    conn.city = entry.getValue();
                }
            } else {
                // The placeholder is stored before the query, so a second connection to the same
                // IP added before the reply does not start another lookup.
                entry = new AbstractMap.SimpleEntry<String, String>(conn.ip, null);
                cityCache.put(conn.ip, entry);
                lookupCity(conn.ip);
            }
        }
    }

    public void stop() {
        // Only the subscription ends; connections, flags and static counters keep their values for
        // the next start.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public void closeTunnel() {
        Message message = new Message();
        // The panel calls this when the tunnel is shown as connected; openTunnel is the reverse.
        message.what = 30002;
        EventBus.getInstance().post(message);
    }

    public void openTunnel() {
        Message message = new Message();
        message.what = 30003;
        EventBus.getInstance().post(message);
    }

    public void closePushTunnel() {
        Message message = new Message();
        // The push tunnel counterparts are chosen from the close button's tag in the same way.
        message.what = 10005;
        EventBus.getInstance().post(message);
    }

    public void openPushTunnel() {
        Message message = new Message();
        message.what = 10006;
        EventBus.getInstance().post(message);
    }

    /**
     * Only one listener is held, so a newly built panel replaces the previous one.
     */
    public void setListener(DebugListener listener) {
        this.listener = listener;
    }

    /**
     * Called on the main thread after every handled event and after each successful city lookup.
     */
    public interface DebugListener {
        void onDebugChanged();
    }
}
