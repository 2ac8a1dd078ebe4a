/*
 * Wires HTTP DNS resolution into an OkHttp client, governed by a remote Horn config. install first
 * registers for that config, then builds a host filter over a fixed host whitelist, a DnsTrace
 * that caches through DnsCacheStorage and reports via analytics, and an HttpDns resolver whose
 * result listener feeds that trace. The four static fields are the shared state: the Horn callback
 * writes them, while the filter and the DnsSettings config read them on every call, so later
 * config changes take effect without reinstalling. Until a config enables it, the filter rejects
 * every host.
 */
package com.sankuai.meituan.common.net.httpDns;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornManager;
import com.meituan.android.httpdns.DnsRecord;
import com.meituan.android.httpdns.DnsTrace;
import com.meituan.android.httpdns.DnsResult;
import com.meituan.android.httpdns.HttpDns;
import com.meituan.android.httpdns.DnsSettings;
import com.meituan.android.httpdns.DnsResultListener;
import com.meituan.android.httpdns.DnsLogger;
import com.meituan.android.singleton.AnalyseHolder;
import com.sankuai.android.spawn.utils.AnalyseUtils;
import com.sankuai.meituan.BuildFlags;
import com.squareup.okhttp.OkHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpDnsInitializer {

    /**
     * Defaults used until the network_httpdns Horn payload is parsed in loadConfig.
     */
    private static boolean preferIpv4 = true;
    private static int retryFailTimes = -1;
    private static boolean preferIpv4Type = true;
    private static boolean httpDnsEnabled = false;

    /**
     * 配置Httpdns
     */
    public static OkHttpClient install(final OkHttpClient okHttpClient, final Context context) {
        // Registration happens before the filter and settings exist; they read the static fields
        // lazily, so a callback arriving at any point is picked up.
        loadConfig(context);
        List<String> whiteList = new ArrayList<>();
        whiteList.add("passport.platform.example");
        whiteList.add("rpc.platform.example");
        whiteList.add("rpm.platform.example");
        whiteList.add("open.platform.example");
        whiteList.add("mpay.platform.example");
        whiteList.add("pay.platform.example");
        whiteList.add("api.platform.example");
        whiteList.add("wmapi.platform.example");
        com.meituan.android.httpdns.HostFilter filter = new com.meituan.android.httpdns.HostFilter(whiteList) {
            @Override
            public synchronized boolean accept(String s) {
                //开关，默认关闭
                if (!httpDnsEnabled) {
                    return false;
                }
                return super.accept(s);
            }
        };
        final DnsTrace trace = new DnsTrace(new DnsCacheStorage(context), new DnsTrace.Reporter() {
            @Override
            public void report(String category, String action, String label, String exts) {
                try {
                    AnalyseUtils.mge(category, action, label, exts);
                } catch (Throwable e) {
                }
            }
        });
        //延迟6s后在后台线程执行
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            trace.report();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 6000);
        HttpDns.Builder builder = new HttpDns.Builder().filter(filter).listener(new DnsResultListener() {
            @Override
            public void onResult(final DnsResult result) {
                // Trace bookkeeping is moved onto a pool thread, so onResult returns at once.
                android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (result.getStatus() == DnsResult.RESOLVED) {
                                trace.onSuccess(result.getHost());
                                // Compares the host's previously recorded IPs with the fresh
                                // records; onChange receives the new list first, then the old one.
                                List<DnsRecord> old = DnsTrace.toRecords(DnsTrace.lastIps(result.getHost()));
                                List<DnsRecord> news = result.getRecords();
                                if (!trace.sameIps(old, news)) {
                                    trace.onChange(news, old);
                                }
                            }
                            // Statuses other than RESOLVED and FAILED are not traced.
                            if (result.getStatus() == DnsResult.FAILED) {
                                trace.onFail(result.getHost());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        if (BuildFlags.httpDnsDebug) {
            builder.logger(new DnsLogger() {
                @Override
                public void log(String log) {
                    roboguice.util.Ln.d("[HTTPDNS]" + log);
                }
            });
        }
        // Each getter reads its static field at call time rather than a snapshot, so updated Horn
        // values reach DnsSettings directly.
        DnsSettings.getInstance().setConfig(new DnsSettings.Config() {
            @Override
            public boolean preferIpv4() {
                return preferIpv4;
            }

            @Override
            public int retryTimes() {
                return retryFailTimes;
            }

            @Override
            public boolean ipv4Type() {
                return preferIpv4Type;
            }
        });
        // The passed client is modified in place and returned, so callers holding the original
        // instance also get HTTP DNS.
        okHttpClient.setDns(builder.build(context));
        return okHttpClient;
    }

    public static void loadConfig(Context context) {
        HornManager.init(context);
        Map<String, Object> map = new HashMap<>();
        // The city id, or an empty string when no analyse instance is held, is sent with the Horn
        // registration as "ci".
        map.put("ci", AnalyseHolder.getAnalyse() != null ? String.valueOf(AnalyseHolder.getAnalyse().cityId) : "");
        HornManager.register("network_httpdns", new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                // Only a successful, non-empty payload is applied; otherwise the previous values
                // stay.
                if (b) {
                    boolean empty = TextUtils.isEmpty(s);
                    try {
                        if (!empty) {
                            JSONObject jsonObject = new JSONObject(s);
                            // All four keys are required; a missing one throws JSONException,
                            // which is swallowed. Because retryFailTimes is assigned before "type"
                            // is read, a payload lacking "type" still updates the retry count but
                            // leaves both preferences and the enable switch unchanged.
                            String priority = jsonObject.getString("priority");
                            retryFailTimes = jsonObject.getInt("retry_failtimes");
                            String type = jsonObject.getString("type");
                            // Only the exact, case-sensitive string "IPv6" turns the preference
                            // off; "ipv6" or any other value keeps IPv4.
                            if ("IPv6".equals(priority)) {
                                preferIpv4 = false;
                            } else {
                                preferIpv4 = true;
                            }
                            if ("IPv6".equals(type)) {
                                preferIpv4Type = false;
                            } else {
                                preferIpv4Type = true;
                            }
                            httpDnsEnabled = jsonObject.getBoolean("enable");
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        }, map);
    }
}
