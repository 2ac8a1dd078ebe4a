/*
 * Fetches script bundles for callers. It serves them from a local cache when it can, and keeps
 * that cache current through a remote query endpoint and CDN downloads. getPicassoJs answers cache
 * hits at once and queues the request in pendingRequests; sendAggregatedRequests sends the queue
 * as one batched query when a count, age or first-request rule fires, or when the app moves to the
 * background. Cache misses run the same loadJsList pipeline directly. That pipeline posts the
 * batch, stores group lists, evicts deleted scripts, then downloads and signature-checks each
 * script before writing it to the cache. init must run first, and pendingRequests and firstRequest
 * are read and written without locks, relying on the main-thread check made in debuggable builds.
 */
package com.dianping.picassoclient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.Base64;
import android.util.Log;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.DPObject;
import com.dianping.codelog.CodeLogger;
import com.dianping.dataservice.mapi.MApiConfigHolder;
import com.dianping.dataservice.mapi.MApiConfigProvider;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.dianping.dataservice.mapi.impl.ResponseDecryptor;
import com.dianping.nvnetwork.NVNetwork;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.preload.IPicassoPreloadConfig;
import com.dianping.picasso.preload.PicassoPreload;
import com.dianping.picasso.preload.log.CodeLog;
import com.dianping.picasso.preload.monitor.Monitor;
import com.dianping.picassocache.CacheItem;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassoclient.config.ClientConfig;
import com.dianping.picassoclient.config.ClientConfigLoader;
import com.dianping.picassoclient.model.PicassoCdnDo;
import com.dianping.picassoclient.model.PicassoJS;
import com.dianping.picassoclient.model.PicassoJSGroup;
import com.dianping.picassoclient.model.PicassoJsResult;
import com.dianping.picassoclient.model.PicassoPair;
import com.dianping.picassoclient.model.PicassoUpdateRequest;
import com.dianping.picassoclient.monitor.PicassoMonitor;
import com.dianping.picassoclient.monitor.PicassoMonitorService;
import com.dianping.picassoclient.network.DnsServerResolver;
import com.dianping.picassoclient.network.MapiRequestExecutor;
import com.dianping.picassoclient.network.HttpRequest;
import com.dianping.picassoclient.network.HttpResponse;
import com.dianping.picassoclient.network.RequestExecutor;
import com.meituan.android.cipstorage.CipStorageCenter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Picasso客户端,对外提供接口
 * 注入过程：init()->registerLifecycleCallbacks()->onActivityStarted() （时间顺序）
 */
public class PicassoClient {

    private static final String TAG = PicassoClient.class.getSimpleName();
    /**
     * Lazily created by getInstance; volatile so the double-checked locking there publishes a
     * fully constructed client.
     */
    private static volatile PicassoClient instance = null;

    /**
     * Query endpoint override; while null or empty, getQueryUrl resolves the default endpoint
     * through the host config instead.
     */
    private String queryUrl = null;

    /**
     * Receives timing and status reports for lookups, CDN downloads, deletions and preload
     * requests; assigned in init.
     */
    public PicassoMonitorService monitor;
    public Context context;
    /**
     * Supplies the aggregation count, the aggregation interval and the downgrade switch read by
     * getPicassoJs and the aggregation checks.
     */
    public ClientConfig config;//各项配置
    /**
     * Built once by getUserAgent and reused for every later request.
     */
    public String userAgent;
    /**
     * Executor for the batched query; created lazily by createNetworkService on first use unless
     * setNetwork supplied one.
     */
    public RequestExecutor network;
    public PicassoCache cache;
    private PicassoEnvironment environment;
    /**
     * Used only for CDN downloads in downloadResource; the batched query goes through network
     * instead.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Created on the first request from the preload module and returned on every later call.
     */
    private MApiService mapiService;

    /**
     * Number of started but not yet stopped activities; dropping to zero on stop is treated as the
     * app entering the background.
     */
    private int activityCount = 0;
    /**
     * While true, the next cached lookup sends the pending queue at once; loadJsList clears it and
     * the background transition sets it again.
     */
    public boolean firstRequest = true;
    /**
     * Cached lookups waiting to go out as one batched query, oldest first; the first element's
     * timestamp drives the interval check.
     */
    public List<PendingRequest> pendingRequests = new ArrayList<>();

    /**
     * Posts to the dedicated client thread and is shared with the preload module and the config
     * loader.
     */
    private Handler handler;
    /**
     * Limits the home preload to one run per process.
     */
    private boolean homePreloaded = false;

    /**
     * Written last in init so a thread that reads true also sees the fields assigned before it.
     */
    private volatile boolean initialized = false;

    /**
     * Starts the background thread whose looper backs handler; uncaught exceptions on it are
     * written with their stack trace to both the code log and logcat.
     */
    private PicassoClient() {
        HandlerThread thread = new HandlerThread("picasso_client_thread");
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                CodeLogger.error(PicassoClient.class, "PicassoClientThread error", sw.toString());
                Log.e("PicassoClientThread", sw.toString());
            }
        });
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Same as init(context, false), so no home preload is attempted.
     */
    public void init(final Context context) {
        init(context, false);
    }

    /**
     * Synchronized and guarded by initialized, so only the first call does the full setup and
     * later calls only get a chance to run the home preload. Setup wires the preload module first,
     * then assigns context, monitor, config, cache and environment, registers the lifecycle hook,
     * and marks the client initialized last.
     */
    public synchronized void init(final Context context, boolean preloadHome) {
        if (initialized) {
            preloadHome(context, preloadHome);
            return;
        }
        if (!isPreloadDisabled(context)) {
            // The preload module gets the client thread's handler and a config whose MApiService
            // is built on demand, first installing a default header provider carrying this
            // client's user agent if none is registered yet.
            PicassoPreload.instance().init(context, handler, new IPicassoPreloadConfig() {
                @Override
                public MApiService getMApiService() {
                    if (mapiService != null) {
                        return mapiService;
                    }
                    MApiConfigProvider mapiHelper = null;
                    try {
                        mapiHelper = MApiConfigHolder.get();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mapiHelper == null) {
                        MApiConfigHolder.set(new MApiConfigProvider() {
                            @Override
                            public String getExtraInfo() {
                                return null;
                            }

                            @Override
                            public List<com.dianping.apache.http.NameValuePair> getDefaultHeaders() {
                                List<com.dianping.apache.http.NameValuePair> list = new ArrayList<>();
                                list.add(new com.dianping.apache.http.message.BasicNameValuePair("User-Agent", getUserAgent()));
                                return list;
                            }
                        });
                    }
                    mapiService = new DefaultMApiService(context);
                    return mapiService;
                }
            });
            // Routes preload log calls to both the code log and logcat; print calls are ignored.
            PicassoPreload.instance().setCodeLog(new CodeLog() {
                @Override
                public void e(Class clazz, String message) {
                    CodeLogger.error(clazz, message);
                    Log.e("PicassoClientPreload", message);
                }

                @Override
                public void e(Class clazz, String title, String message) {
                    CodeLogger.error(clazz, title, message);
                    Log.e("PicassoClientPreload", message);
                }

                @Override
                public void i(Class clazz, String message) {
                    CodeLogger.info(clazz, message);
                    Log.i("PicassoClientPreload", message);
                }

                @Override
                public void i(Class clazz, String title, String message) {
                    CodeLogger.info(clazz, title, message);
                    Log.i("PicassoClientPreload", message);

                }

                @Override
                public void print(String tag, String message) {
                }
            });
            // Forwards preload timing reports to the monitor field, which is read at report time
            // rather than captured here.
            PicassoPreload.instance().setMonitor(new Monitor() {
                @Override
                public void doMonitor(String command, int elapsedTime, int statusCode, long responseSize) {
                    monitor.report(command, elapsedTime, statusCode, responseSize);
                }
            });
        } else {
            CodeLogger.info(PicassoClient.class, "isPicassoPreloadDisable is true");
        }

        // Runs before this.context is assigned, so it works from the caller's context.
        preloadHome(context, preloadHome);

        this.context = context.getApplicationContext();
        monitor = PicassoMonitor.getInstance(this.context);
        config = new ClientConfigLoader(this.context, handler);
        PicassoCache.instance.init(context);
        cache = PicassoCache.instance;
        environment = PicassoEnvironment.getPicassoEnvironment(context);
        // Registered only on the first successful init, so each activity start is counted once.
        registerLifecycleCallbacks();
        initialized = true;
    }

    /**
     * Preloads the home page only for one specific host package, only when the caller asks, and at
     * most once per process via homePreloaded.
     */
    private void preloadHome(Context context, boolean preloadHome) {
        if ("com.example.hostapp".equals(context.getPackageName()) && !homePreloaded && preloadHome) {
            PicassoPreload.instance().preload("home");
            homePreloaded = true;
        }
    }

    /**
     * Reads the disable switch from a private preference file; a missing value leaves preload
     * enabled.
     */
    private boolean isPreloadDisabled(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("picassoPreload", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("disablePicassoPreload", false);
    }

    /**
     * Replaces the executor used by requestJsList; when this is never called, one is created on
     * the first query.
     */
    public void setNetwork(RequestExecutor network) {
        this.network = network;
    }

    /**
     * Replaces the list wholesale; sendAggregatedRequests swaps in an empty list before sending,
     * so requests queued afterwards start a new batch.
     */
    public void setPendingRequests(List<PendingRequest> pendingRequests) {
        checkMainThread(context);
        this.pendingRequests = pendingRequests;
    }

    /**
     * 获取js：有缓存时直接返回缓存结果并聚合更新请求，无缓存时直接发起请求
     *
     * @param params 请求参数
     * @return 请求结果
     */
    public Observable<PicassoJsResult> getPicassoJs(@NonNull final PicassoUpdateRequest params) {
        // Throws only in debuggable builds when called off the main thread outside a test runner.
        checkMainThread(context);
        // Before init finishes, calls get an error observable instead of an exception.
        if (config == null || cache == null || !initialized) {
            CodeLogger.error(PicassoClient.class, "PicassoClient init incomplete!!!");
            return Observable.error(new Throwable("PicassoClient init incomplete!!!"));
        }

        final long startTime = System.currentTimeMillis();
        // Asks the config to refresh from remote on every lookup.
        config.fetchRemoteConfig();
        CodeLogger.info(PicassoClient.class, "getPicassoJsWithParameters(), 请求参数为:" + params.toString());
        // isValidRequest also strips empty names from params.jsNames as a side effect.
        if (!isValidRequest(params)) {
            return Observable.error(new Throwable("Invalid PicassoRequestParameter: " + params.toString()));
        }

        // 指定了单个js时以其作为js列表
        params.jsNames = TextUtils.isEmpty(params.jsName) ? params.jsNames : Arrays.asList(params.jsName);
        // Single-element array so the anonymous callbacks can share and update the completion
        // flag.
        final boolean[] completed = {false};
        // Non-null only when every requested script is cached with content and no scheduled
        // refresh is due.
        final PicassoJsResult cached = getCachedResult(params);
        final String monitorUrl = buildGetJsUrl(params);
        if (cached == null) {
            CodeLogger.info(PicassoClient.class, "无缓存，直接发起请求");
            // Cache miss: fetch directly in foreground mode with up to 6 parallel downloads, and
            // fill scripts left empty by a failed download or verification from the cache. Reports
            // 200 on success, -100 on error, or -101 when unsubscribed before completion; results
            // are delivered on the main thread.
            return loadJsList(Arrays.asList(params), false).map(new Func1<PicassoCdnDo, PicassoCdnDo>() {
                        @Override
                        public PicassoCdnDo call(PicassoCdnDo result) {
                            return fillContentFromCache(result);
                        }
                    }).map(new Func1<PicassoCdnDo, PicassoJsResult>() {
                        @Override
                        public PicassoJsResult call(PicassoCdnDo result) {
                            return buildResultFromCdn(result);
                        }
                    }).doOnNext(new Action1<PicassoJsResult>() {
                        @Override
                        public void call(PicassoJsResult result) {
                            monitor.report(
                                    monitorUrl,
                                    (int) (System.currentTimeMillis() - startTime),
                                    200, 0);
                        }
                    }).doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            monitor.report(
                                    monitorUrl,
                                    (int) (System.currentTimeMillis() - startTime),
                                    -100, 0);
                        }
                    }).doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            completed[0] = true;
                        }
                    }).doOnUnsubscribe(new Action0() {
                        @Override
                        public void call() {
                            if (!completed[0]) {
                                monitor.report(
                                        monitorUrl,
                                        (int) (System.currentTimeMillis() - startTime),
                                        -101, 0);
                            }
                        }
                    })
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        }
        // Cache hit while downgraded: return the cached result without queuing any refresh.
        if (config.isDowngraded()) {
            CodeLogger.info(PicassoClient.class, "启动降级,直接返回");
            monitor.report(monitorUrl, (int) (System.currentTimeMillis() - startTime), cached.code, 0);
            return Observable.just(cached);
        }
        CodeLogger.info(PicassoClient.class, "请求进行聚合并返回Js");
        // Cache hit: queue a background refresh and answer from cache right away, reporting the
        // cached code 201 or 202.
        addToAggregation(params);
        monitor.report(monitorUrl, (int) (System.currentTimeMillis() - startTime), cached.code, 0);
        return Observable.just(cached);
    }

    /**
     * Falls back to cached content for scripts that came back empty; CacheItem.md5 holds script
     * content here, as written by toCacheEntry. Scripts without a cache entry stay empty.
     */
    PicassoCdnDo fillContentFromCache(PicassoCdnDo result) {
        for (PicassoJS js : result.jsList) {
            if (TextUtils.isEmpty(js.content)) {
                final CacheItem entry = cache.getCacheItem(js.name);
                if (entry != null) {
                    js.content = entry.md5;
                }
            }
        }
        return result;
    }

    /**
     * 聚合本次请求
     *
     * @param request
     */
    void addToAggregation(PicassoUpdateRequest request) {
        pendingRequests.add(PendingRequest.of(request));
        if (pendingRequests.size() == 0) {
            CodeLogger.info(PicassoClient.class, "aggregationRequest  cachedRequests == 0");
            return;
        }

        // Sends the whole queue, including this request, once any trigger holds; otherwise the
        // request waits for a later lookup or for the app to go to the background.
        if (shouldAggregate(pendingRequests)) {
            logAggregationTrigger();
            sendAggregatedRequests();
        }
    }

    /**
     * Triggers are a queue length at or above the configured count, an oldest entry older than the
     * configured interval, or the first lookup since start or since returning from the background.
     * With a count of 5, the fifth queued lookup sends the batch.
     */
    boolean shouldAggregate(List<PendingRequest> requests) {
        return isCountReached(requests) || isCacheExpired(requests) || firstRequest;
    }

    /**
     * Logs every trigger that currently holds, so one send can produce several log lines.
     */
    void logAggregationTrigger() {
        if (isCountReached(pendingRequests)) {
            CodeLogger.info(PicassoClient.class, "请求缓存数达到上限，立即发送请求：" + pendingRequests.size());
        }
        if (isCacheExpired(pendingRequests)) {
            CodeLogger.info(PicassoClient.class, "缓存时间超时，立即发送请求：" + pendingRequests.size());
        }
        if (firstRequest) {
            CodeLogger.info(PicassoClient.class, "启动后第一次请求，立即发送请求：" + pendingRequests.size());
        }
    }

    boolean isCountReached(List<PendingRequest> requests) {
        return requests.size() >= config.getAggregateCount();
    }

    /**
     * Requires a non-empty list because it reads the first element. With a 60000 ms interval, an
     * oldest entry queued 61000 ms ago counts as expired.
     */
    boolean isCacheExpired(List<PendingRequest> requests) {
        return System.currentTimeMillis() - requests.get(0).timestamp >= config.getAggregateInterval();
    }

    /**
     * 发送聚合请求
     */
    void sendAggregatedRequests() {
        // Returns early on an empty queue, for example when the app goes to the background with
        // nothing queued.
        if (pendingRequests.size() == 0) {
            CodeLogger.info(PicassoClient.class, "无缓存请求");
            return;
        }
        List<PicassoUpdateRequest> requests = new ArrayList<>();
        for (PendingRequest request : pendingRequests) {
            requests.add(request.request);
        }
        // Clears the queue before the network call, so lookups arriving during the request start a
        // fresh batch.
        setPendingRequests(new ArrayList<PendingRequest>());

        // Background mode runs downloads one at a time on the io scheduler. Results only update
        // the cache, and failures are logged and dropped.
        loadJsList(requests, true)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new Action1<PicassoCdnDo>() {
                    @Override
                    public void call(PicassoCdnDo picassoCdnDo) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        CodeLogger.info(PicassoClient.class, "聚合请求失败：" + throwable.getMessage());
                    }
                });
    }

    /**
     * 查询js列表，保存分组信息、删除下发的js后下载所需的js
     *
     * @param requests   请求列表
     * @param background 是否为后台聚合请求
     * @return 查询结果
     */
    public Observable<PicassoCdnDo> loadJsList(List<PicassoUpdateRequest> requests, final boolean background) {
        // Cleared at call time, before subscription, so a lookup queued right after does not fire
        // the first-request rule again.
        firstRequest = false;
        // Group lists are saved and deleted scripts evicted before any download starts, so later
        // cache reads reflect the server's current set.
        return requestJsList(requests)
                .doOnNext(new Action1<PicassoCdnDo>() {
                    @Override
                    public void call(PicassoCdnDo result) {
                        saveGroups(result);
                    }
                })
                .doOnNext(new Action1<PicassoCdnDo>() {
                    @Override
                    public void call(PicassoCdnDo result) {
                        if (result != null && result.deletedJs != null) {
                            for (PicassoPair pair : result.deletedJs) {
                                // Removes a script only if its cached hash equals the one the
                                // server listed as deleted, leaving an entry with a different hash
                                // in place. Each deletion is reported under a key carrying that
                                // hash.
                                cache.removeIfHashMatches(pair.key, pair.value);
                                monitor.report(
                                        "deletejs_" + pair.value, 0, 200, 0
                                );
                            }
                        }
                    }
                })
                .flatMap(new Func1<PicassoCdnDo, Observable<PicassoCdnDo>>() {
                    @Override
                    public Observable<PicassoCdnDo> call(PicassoCdnDo cdnDo) {
                        return loadCdnJs(cdnDo, background);
                    }
                });
    }

    /**
     * PicassoCdnDo 中包含版本信息与Js信息
     *
     * @param requests 同步请求列表
     * @return PicassoCdnDo
     */
    Observable<PicassoCdnDo> requestJsList(final List<PicassoUpdateRequest> requests) {
        // The query is built inside the stream, so its body reads the cache state at subscription
        // time rather than when this method is called.
        return Observable.just((Object) requests)
                .map(new Func1<Object, HttpRequest>() {
                    @Override
                    public HttpRequest call(Object params) {
                        return buildQueryRequest(requests);
                    }
                })
                .doOnNext(new Action1<HttpRequest>() {
                    @Override
                    public void call(HttpRequest request) {
                        CodeLogger.info(PicassoClient.class, request.toString());
                    }
                })
                .flatMap(new Func1<HttpRequest, Observable<HttpResponse>>() {
                    @Override
                    public Observable<HttpResponse> call(HttpRequest request) {
                        // Creates the default executor on first use when none was injected through
                        // setNetwork.
                        if (network == null) {
                            network = createNetworkService();
                        }
                        return network.execute(request);
                    }
                })
                .map(new Func1<HttpResponse, PicassoCdnDo>() {
                    @Override
                    public PicassoCdnDo call(HttpResponse httpResponse) {
                        // parseResponse throws on decrypt, decode and empty-response failures,
                        // which turns them into an error for the subscriber.
                        return parseResponse(httpResponse);
                    }
                })
                .doOnNext(new Action1<PicassoCdnDo>() {
                    @Override
                    public void call(PicassoCdnDo cdnResponse) {
                        // Stores the server's lastUpdateTime so the next buildQueryRequest sends
                        // it back as lastupdatetime.
                        CipStorageCenter.instance(context, "PicassoClient", 0)
                                .setString("com.dianping.picassoclient.PicassoClientLastQueryJsTimeKey", cdnResponse.lastUpdateTime);
                        CodeLogger.info(PicassoClient.class, cdnResponse.toString());
                    }
                });
    }

    /**
     * 整体流程：
     * Js列表 --> d流
     * 将Js进行下载，并转换成d流
     * 将Js中依赖的js转换成d流
     * 拼接流
     * 整理成PicassoCdnDo返回
     *
     * @param cdnDo      cdn请求结果
     * @param background 是否运行在后台
     * @return
     */
    Observable<PicassoCdnDo> loadCdnJs(final PicassoCdnDo cdnDo, boolean background) {
        // Nothing to download: the result passes through unchanged, including null.
        if (cdnDo == null || cdnDo.jsList == null || cdnDo.jsList.length == 0) {
            return Observable.just(cdnDo);
        }

        // JS列表  转成 d流
        Observable jsStream = Observable.from(cdnDo.jsList)
                // JS列表   转成  下载流
                .map(new Func1<PicassoJS, Observable<PicassoJS>>() {
                    @Override
                    public Observable<PicassoJS> call(PicassoJS js) {
                        return downloadJs(js);
                    }
                });

        // 去重
        Set<String> jsNamesToDownload = new HashSet<>();
        // Collects dependency names from every script; the set keeps a dependency shared by
        // several scripts to a single download.
        for (PicassoJS js : cdnDo.jsList) {
            if (js.dependencies != null) {
                for (String name : js.dependencies) {
                    jsNamesToDownload.add(name);
                }
            }
        }

        // 未缓存的依赖转成下载流
        Observable dependencyStream = Observable.from(jsNamesToDownload).filter(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String name) {
                // Dependencies already in the store are skipped, so only missing ones are fetched.
                return !cache.existsInStore(name);
            }
        }).map(new Func1<String, Observable<PicassoJS>>() {
            @Override
            public Observable<PicassoJS> call(String name) {
                return loadJsByName(name);
            }
        });

        // 后台请求串行下载，否则最多6个并发下载
        int defaultMaxConcurrent = background ? 1 : 6;
        // 合并js下载流与依赖下载流，全部完成后返回cdnDo
        return Observable.merge(Observable.concat(jsStream, dependencyStream), defaultMaxConcurrent).map(new Func1<PicassoJS, PicassoCdnDo>() {
            @Override
            public PicassoCdnDo call(PicassoJS dependency) {
                // Each finished download emits once, mapped to the same cdnDo, and last() waits
                // for all of them. Because jsList is non-empty here and each script stream emits
                // one item, last() has at least one value to emit.
                return cdnDo;
            }
        }).last();


    }

    /**
     * 返回缓存中的js结果，缓存不完整或需要刷新时返回null
     *
     * @param params
     * @return
     */
    private PicassoJsResult getCachedResult(final PicassoUpdateRequest params) {
        // Resolves script names from the group's cached file list or from params.jsNames; an
        // unknown group or an empty list is a miss.
        List<String> jsList;

        if (!TextUtils.isEmpty(params.group)) {
            String[] jsArray = cache.getGroupFiles(params.group);
            if (jsArray == null) {
                return null;
            }
            jsList = Arrays.asList(jsArray);
        } else {
            jsList = params.jsNames;
        }

        if (jsList.size() == 0) {
            return null;
        }

        // Stays true only if every entry is marked valid, so 202 means all entries are valid and
        // 201 means at least one is not.
        boolean scheduled = true;
        final PicassoJsResult result = new PicassoJsResult();
        for (String name : jsList) {
            final CacheItem entry = cache.getCacheItem(name);
            // Any missing entry, or an entry without content, makes the whole request a miss.
            if (entry == null || TextUtils.isEmpty(entry.md5)) {
                return null;
            }
            // The entry's url field stores the script timestamp (see toCacheEntry). An unparseable
            // value counts as 0, so any positive scheduledTime forces a refresh.
            long lastScheduledTime = 0;
            try {
                lastScheduledTime = Long.parseLong(entry.url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 缓存早于定时请求的时间点时，需要重新发起请求
            if (params.scheduledTime != null && params.scheduledTime > lastScheduledTime) {
                // Evicts stale data before reporting a miss: the whole group, or the single script
                // if its hash still matches; a plain name list is not evicted. For example,
                // scheduledTime 2000 against a stored 1500 evicts the data and returns null.
                if (!TextUtils.isEmpty(params.group)) {
                    cache.removeGroup(params.group);
                } else if (!TextUtils.isEmpty(params.jsName)) {
                    cache.removeIfHashMatches(params.jsName, entry.filePath);
                }
                return null;
            }
            scheduled = scheduled && entry.valid;
            // Content and hash come from the md5 and filePath fields, mirroring toCacheEntry.
            result.jsContents.put(name, entry.md5);
            result.jsHashes.put(name, entry.filePath);
        }
        result.code = scheduled ? 202 : 201;

        return result;
    }

    /**
     * 下载依赖资源并存入缓存
     *
     * @param name
     * @return
     */
    Observable<PicassoJS> loadJsByName(final String name) {
        // Type 1 reports the download under the shared loadresource_cdn key. The body is saved as
        // raw bytes under the dependency name, and a failed download (null) saves nothing. The
        // empty PicassoJS only marks completion for the merge in loadCdnJs.
        return downloadResource(name, "", 1)
                .map(new Func1<CdnResponse, PicassoJS>() {
                    // CdnResponse 里面有请求返回的 body, 与 headers
                    @Override
                    public PicassoJS call(CdnResponse jsResponse) {
                        if (jsResponse != null) {
                            cache.saveBytes(name, jsResponse.body);
                        }
                        return new PicassoJS();
                    }
                });
    }

    /**
     * PicassoJS包裹下载的JS文件;
     * 整体流程：
     * 需要时通过url下载js内容与响应头  --->
     * 'body' 转成  string, 存入 PicassoJS  ---->
     * 验证通过后，存入缓存；
     * @param js Js文件信息
     * @return PicassoJS
     */
    Observable<PicassoJS> downloadJs(final PicassoJS js) {
        // There are three cases: download when needsCdnDownload holds, verify content that arrived
        // with the query, or return the script unchanged and uncached when it has neither content
        // nor a usable url.
        Observable<JsWithHeaders> stream;
        if (needsCdnDownload(js)) {
            CodeLogger.info(PicassoClient.class, "进行cdn下载");
            stream = downloadResource(js.url, js.name, 0)
                    .map(new Func1<CdnResponse, JsWithHeaders>() {
                        @Override
                        public JsWithHeaders call(CdnResponse jsResponse) {
                            if (jsResponse != null && jsResponse.body != null) {
                                // Decodes the body as UTF-8; a failed download leaves content
                                // empty, which verifyJs then rejects.
                                js.content = new String(jsResponse.body, Charset.forName("UTF-8"));
                            }
                            return new JsWithHeaders(js, jsResponse != null ? jsResponse.headers : null);
                        }
                    });
        } else if (!TextUtils.isEmpty(js.content)) {
            CodeLogger.info(PicassoClient.class, "不需要下载, content:" + js.content + ", need:" + js.needDownload + ", url:" + js.url);
            stream = Observable.just(new JsWithHeaders(js, null));
        } else {
            // No content and nothing to download, so verification and caching are skipped.
            return Observable.just(js);
        }

        return stream.doOnNext(new Action1<JsWithHeaders>() {
            @Override
            public void call(JsWithHeaders response) {
                // verifyJs rewrites js.content to the signed body or clears it, so it must run
                // before toCacheEntry copies the content into the cache. Scripts that fail are not
                // cached but still flow on with empty content.
                if (response != null && response.js != null && verifyJs(response.js, response.headers)) {
                    cache.saveCacheItem(toCacheEntry(js));
                }
            }
        }).map(new Func1<JsWithHeaders, PicassoJS>() {
            @Override
            public PicassoJS call(JsWithHeaders jsWithHeaders) {
                return jsWithHeaders.js;
            }
        });
    }

    /**
     * Pairs a script with the CDN response headers so a signature failure can log them; headers
     * are null when no download happened.
     */
    class JsWithHeaders {
        PicassoJS js;
        Headers headers;

        public JsWithHeaders(PicassoJS js, Headers headers) {
            this.js = js;
            this.headers = headers;
        }

    }

    /**
     * Raw CDN body and headers; downloadResource emits null instead of an instance when the call
     * fails.
     */
    public class CdnResponse {

        byte[] body;
        Headers headers;

        CdnResponse(byte[] body, Headers headers) {
            this.body = body;
            this.headers = headers;
        }
    }

    /**
     * cdn下载
     *
     * @param url  下载地址
     * @param name js名称
     * @param type 1为依赖资源下载，否则为js下载
     * @return cdn访问结果CdnResponse，失败时为null
     */
    Observable<CdnResponse> downloadResource(final String url, final String name, final int type) {
        // Each subscription starts a new asynchronous okhttp call, and its callback emits one item
        // and then completes. A transport failure therefore reaches downstream as a null value
        // rather than an error.
        return Observable.create(new Observable.OnSubscribe<CdnResponse>() {
            @Override
            public void call(Subscriber<? super CdnResponse> jcdn) {
                subscribe(jcdn);
            }
            public void subscribe(final Subscriber<? super CdnResponse> upstream) {
                final Long start = System.currentTimeMillis();
                Request request = new Request.Builder().url(url).build();
                final String monitorUrl = type == 1 ?
                        "loadresource_cdn" :
                        "picasso://loadjs/" + stripJsSuffix(name);

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException exception) {
                        CodeLogger.info(PicassoClient.class, "cdn下载失败，url:" + url + ", exception:" + exception.getMessage());
                        final int timecost = (int) (System.currentTimeMillis() - start);
                        // Status 0 marks a transport failure in the monitor.
                        monitor.report(monitorUrl, timecost, 0, 0);
                        upstream.onNext(null);
                        upstream.onCompleted();
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        final int timecost = (int) (System.currentTimeMillis() - start);
                        // Any HTTP status is passed on with its body; the status is only reported
                        // here, not checked.
                        final byte[] body = response.body() != null ? response.body().bytes() : null;
                        monitor.report(monitorUrl, timecost, response.code(), body == null ? 0 : body.length);
                        CdnResponse cdnResponse = new CdnResponse(body, response.headers());
                        upstream.onNext(cdnResponse);
                        upstream.onCompleted();
                    }
                });
            }
        });
    }

    /**
     * 判定是否触发cdn下载
     *
     * @param js
     * @return
     */
    boolean needsCdnDownload(PicassoJS js) {
        // All three must hold: the server asked for a download, a url is present, and no content
        // arrived inline.
        return js.needDownload && !TextUtils.isEmpty(js.url) && TextUtils.isEmpty(js.content);
    }

    /**
     * 对PicassoJS进行签名与文件检查
     *
     * @param js       picassoJS
     * @param headers  http响应头
     * @return
     */
    boolean verifyJs(PicassoJS js, Headers headers) {
        boolean passed = true;
        if (js == null || TextUtils.isEmpty(js.content)) {
            CodeLogger.info(PicassoClient.class, "verifyPicassoJs() content is null");
            return false;
        }

        // extractHeaders moves the header fields of the script into headerMap and returns the
        // remaining body, which is what the signature covers.
        final HashMap<String, String> headerMap = new HashMap<>();
        final String content = cache.extractHeaders(js.content, headerMap);

        final String sign = headerMap.get("SIGN");
        // A missing or invalid SIGN clears the content; the log records the script, the response
        // headers and the device's DNS servers.
        if (TextUtils.isEmpty(sign) || !verifyRsaSignature(sign, content)) {
            CodeLogger.error(PicassoClient.class, (TextUtils.isEmpty(sign) ? "签名为空, " : "签名错误, ") +
                    describeJs(js) + ", http response header: " +
                    (headers != null ? headers.toString() : "") + ", DNS address:"
                    + Arrays.toString(DnsServerResolver.getDnsServers2(context)));
            passed = false;
            js.content = "";
        } else {
            CodeLogger.info(PicassoClient.class, "验签成功, name:" + js.name + ", hascode:" + js.hash + ", url:" + js.url);
            // Replaces the content with the body stripped of its headers, so the cache stores only
            // the signed part.
            js.content = content;
        }

        // A correctly signed but empty body is also rejected.
        if (TextUtils.isEmpty(js.content)) {
            passed = false;
        }

        return passed;
    }

    /**
     * Content is cut to its first 1024 characters to keep log lines bounded.
     */
    private String describeJs(PicassoJS js) {
        if (js == null) {
            return "picassoJS 为空";
        }

        return "jsname:" + js.name +
                "\npicassourl:" + js.url +
                "\nhash:" + js.hash +
                "\njsContent:" + (js.content == null ? "content 为空" : js.content.substring(0, Math.min(js.content.length(), 1024)));
    }

    /**
     * Android端使用 SHA1WithRSA 进行签名验证
     *
     * @param signature 签名
     * @param content   内容
     * @return 验签结果，true表示成功，false表示失败
     */
    private boolean verifyRsaSignature(String signature, String content) {
        // Parses the embedded X.509 public key on every call. It then verifies the Base64
        // signature over the content bytes, encoded in the platform default charset, and maps any
        // parsing or crypto exception to false.
        try {
            String publicKeyText = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8B/ZTRm40G2puPnDwB6ktiVYdC220l2T3IweCFi98+0tnMazp9HdeeOGIvqLi8uU+KA1QsEkjH0IvJdQiFGKvt5rY/VfBefg4XmoYkLCwkFjrYIGkhYT718K1ohRYYn6wN1gHgsjWwX11bo44zg4qtKmN/OOIbPCznsNdD779uwIDAQAB";
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64.decode(publicKeyText, Base64.DEFAULT));
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

            Signature rsaSignature = Signature.getInstance("SHA1WithRSA");
            rsaSignature.initVerify(publicKey);
            rsaSignature.update(content.getBytes());
            return rsaSignature.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps script fields onto differently named CacheItem fields: hash to filePath, content to md5
     * and timestamp to url. getCachedResult, fillContentFromCache and buildJsListJson read them
     * back the same way.
     */
    private CacheItem toCacheEntry(PicassoJS js) {
        if (js == null) {
            return null;
        }
        final CacheItem result = new CacheItem();
        result.key = js.name;
        result.filePath = js.hash;
        result.md5 = js.content;
        result.url = js.timestamp;
        return result;
    }

    /**
     * Serializes each request as one JSON object, such as
     * [{"group":"home","jslist":[{"name":"a.js","version":"h1","tag":""}]}]. version is the cached
     * hash, sent only when both hash and content are cached; a group without a cached file list
     * yields an object with only the group key. A JSONException ends serialization and returns
     * what was built so far.
     */
    public String buildJsListJson(List<PicassoUpdateRequest> requests) {
        final JSONArray jsonArray = new JSONArray();
        try {
            for (PicassoUpdateRequest request : requests) {
                final JSONObject jsonObject = new JSONObject();
                List<String> jsList = new ArrayList<>();

                if (!TextUtils.isEmpty(request.group)) {
                    jsonObject.put("group", request.group);
                    String[] jsArray = cache.getGroupFiles(request.group);
                    if (jsArray != null) {
                        jsList.addAll(Arrays.asList(jsArray));
                    }
                } else if (!TextUtils.isEmpty(request.jsName)) {
                    jsList.add(request.jsName);
                } else {
                    jsList.addAll(request.jsNames);
                }

                if (jsList.size() > 0) {
                    final JSONArray jslist = new JSONArray();
                    for (String name : jsList) {
                        final JSONObject jsObj = new JSONObject();
                        jsObj.put("name", name);
                        final CacheItem cacheItem = cache.getCacheItem(name);
                        if (cacheItem != null
                                && !TextUtils.isEmpty(cacheItem.filePath)
                                && !TextUtils.isEmpty(cacheItem.md5)) {
                            jsObj.put("version", cacheItem.filePath);
                        }
                        jsObj.put("tag", TextUtils.isEmpty(request.tag) ? "" : request.tag);
                        jslist.put(jsObj);
                    }
                    jsonObject.put("jslist", jslist);
                }
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            // do nothing
        }

        return jsonArray.toString();
    }

    /**
     * Stores each group's member names so later lookups by group can resolve them from the cache.
     */
    void saveGroups(PicassoCdnDo result) {
        if (result.groups != null) {
            for (PicassoJSGroup group : result.groups) {
                cache.saveGroup(group.name, group.jsNames);
            }
        }
    }

    /**
     * Installs a default header provider carrying the user agent only when none is registered, and
     * initializes the network layer once per process. It then wraps a new MApiService in the
     * executor used by requestJsList.
     */
    RequestExecutor createNetworkService() {
        MApiConfigProvider mapiHelper = null;
        try {
            mapiHelper = MApiConfigHolder.get();
        } catch (Exception e) {
        }
        if (mapiHelper == null) {
            MApiConfigHolder.set(new MApiConfigProvider() {
                @Override
                public String getExtraInfo() {
                    return null;
                }

                @Override
                public List<com.dianping.apache.http.NameValuePair> getDefaultHeaders() {
                    List<com.dianping.apache.http.NameValuePair> headers = new ArrayList<>();
                    headers.add(new com.dianping.apache.http.message.BasicNameValuePair("User-Agent", getUserAgent()));
                    return headers;
                }
            });
        }

        if (!NVNetwork.isInitialized()) {
            NVNetwork.setEnabled(true);
            NVNetwork.init(context, 1, 200001, "picasso", false, new NVNetwork.IdProvider() {
                @Override
                public String getId() {
                    return "";
                }
            });
        }
        final DefaultMApiService service = new DefaultMApiService(context);
        return new MapiRequestExecutor(service);
    }

    /**
     * Built once and cached, in the form MApi 1.1 (pkg 1.2.3 picasso Model_X; Android 14), from
     * package name, version name, sanitized model and OS release. If the package lookup fails,
     * including when context is null, a fixed fallback string is used.
     */
    public String getUserAgent() {
        if (userAgent == null) {
            Context context = this.context;
            StringBuilder sb = new StringBuilder();
            sb.append("MApi 1.1 (");

            if (context != null) {
                sb.append(context.getPackageName());
            } else {
                sb.append("com.example.app");
            }

            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                sb.append(" ").append(pi.versionName);
                sb.append(" ").append("picasso");
                sb.append(" ").append(sanitizeName(android.os.Build.MODEL));
                sb.append("; Android ").append(Build.VERSION.RELEASE).append(")");
                userAgent = sb.toString();
            } catch (Exception e) {
                userAgent = "MApi 1.1 (com.example.app 10.0.0 null null;" + " Android " + Build.VERSION.RELEASE + ")";
            }
        }

        return userAgent;
    }

    /**
     * Keeps ASCII letters, digits and the characters . _ - /, turns spaces into underscores and
     * drops everything else. For example, "Model X+ 2" becomes "Model_X_2".
     */
    String sanitizeName(String name) {
        StringBuilder builder = new StringBuilder();
        for (char ch : name.toCharArray()) {
            if (ch >= 'a' && ch <= 'z') {
                builder.append(ch);
            } else if (ch >= 'A' && ch <= 'Z') {
                builder.append(ch);
            } else if (ch >= '0' && ch <= '9') {
                builder.append(ch);
            } else if (ch == '.' || ch == '_' || ch == '-' || ch == '/') {
                builder.append(ch);
            } else if (ch == ' ') {
                builder.append('_');
            }
        }

        return builder.toString();
    }

    /**
     * Mutates params by removing empty strings from jsNames, then requires a group, a single
     * jsName, or at least one remaining name.
     */
    private boolean isValidRequest(PicassoUpdateRequest params) {
        if (params == null) {
            return false;
        }
        if (params.jsNames != null) {
            params.jsNames.removeAll(Collections.singleton(""));
        }

        return (!TextUtils.isEmpty(params.group)
                || !TextUtils.isEmpty(params.jsName)
                || params.jsNames != null && params.jsNames.size() > 0);
    }

    private String buildGetJsUrl(PicassoUpdateRequest params) {
        return "picasso://getjs/" + (!TextUtils.isEmpty(params.group) ?
                "group/" + stripJsSuffix(params.group)
                : (!TextUtils.isEmpty(params.jsName) ? "single/" + stripJsSuffix(params.jsName) :
                "jsarray/" + (params.jsNames == null ? 0 : params.jsNames.size())));
    }

    public String getQueryUrl() {
        if (TextUtils.isEmpty(queryUrl)) {
            return com.dianping.ApiHostConfig.getInstance().resolveUrl("https://mapi.service.example/mapi/picasso/queryjs.bin");
        }
        return queryUrl;
    }

    // debug包中必须在主线程调用
    private void checkMainThread(Context context) {
        // Test runner threads are exempt, and non-debuggable builds never throw here.
        if (Looper.myLooper() != Looper.getMainLooper() && !isTestRunner() && isDebuggable(context)) {
            throw new AndroidRuntimeException("必须在主线程调用");
        }
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info; any failure counts as not debuggable.
     */
    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;

        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception ex) {

        }
        return debuggable;
    }

    /**
     * Detected by the current thread's name containing the instrumentation runner class name.
     */
    private static boolean isTestRunner() {
        String threadName = Thread.currentThread().getName();
        return threadName != null && threadName.contains("android.support.test.runner.AndroidJUnitRunner");
    }

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the locked check prevents two instances.
     */
    public static PicassoClient getInstance() {
        if (instance == null) {
            synchronized (PicassoClient.class) {
                if (instance == null) {
                    instance = new PicassoClient();
                }
            }
        }

        return instance;
    }

    /**
     * POSTs the JSON from buildJsListJson as picassolist and the stored last update time as
     * lastupdatetime, with this client's user agent. The stored time is an empty string before any
     * successful query.
     */
    HttpRequest buildQueryRequest(List<PicassoUpdateRequest> parameters) {
        HttpRequest request = new HttpRequest();
        request.method = "POST";
        request.url = PicassoClient.getInstance().getQueryUrl();
        request.body.put("picassolist", buildJsListJson(parameters));
        final String lastQueryTime = CipStorageCenter.instance(context, "PicassoClient", 0)
                .getString("com.dianping.picassoclient.PicassoClientLastQueryJsTimeKey", "");
        request.body.put("lastupdatetime", lastQueryTime);
        request.headers.put("User-Agent", getUserAgent());
        return request;
    }

    /**
     * Decrypts the payload, then decodes it with PicassoCdnDo.DECODER. Exceptions.propagate
     * throws, so decrypt or decode failures and an empty response surface as stream errors; only
     * under the test runner does an empty response return null.
     */
    PicassoCdnDo parseResponse(HttpResponse response) {
        PicassoCdnDo cdnResponse = null;
        if (response != null && response.data != null && response.data.length != 0) {
            byte[] content = null;
            try {
                content = ResponseDecryptor.decrypt(response.data);
            } catch (Exception e) {
                e.printStackTrace();
                CodeLogger.error(PicassoClient.class, "queryjs.bin请求失败, decrypt 错误");
                rx.exceptions.Exceptions.propagate(e);
                return cdnResponse;
            }
            final DPObject dp = DPObject.fromBytes(content, 0, content.length);
            try {
                cdnResponse = dp.decodeToObject(PicassoCdnDo.DECODER);
            } catch (ArchiveException decodingError) {
                CodeLogger.error(PicassoClient.class, "queryjs.bin请求失败,decode 错误");
                rx.exceptions.Exceptions.propagate(decodingError);
                cdnResponse = null;
            }
        } else if (!isTestRunner()) {
            CodeLogger.error(PicassoClient.class, "queryjs.bin请求失败, 参数错误");
            rx.exceptions.Exceptions.propagate(new Throwable("queryjs.bin请求失败"));
        }
        return cdnResponse;
    }

    // 将下载结果整理为返回结果
    private PicassoJsResult buildResultFromCdn(PicassoCdnDo response) {
        // Fresh results carry code 200. Scripts with empty content are still included, with a log
        // line, so every returned script appears in the result.
        final PicassoJsResult result = new PicassoJsResult();
        for (PicassoJS js : response.jsList) {
            if (TextUtils.isEmpty(js.content)) {
                CodeLogger.info(PicassoClient.class, js.name + " 获取到的jsContent为空");
            }
            result.jsContents.put(js.name, js.content);
            result.jsHashes.put(js.name, js.hash);
        }
        result.code = 200;
        return result;
    }

    private String stripJsSuffix(String name) {
        // For example, detail.js becomes detail; other names are returned unchanged.
        return name.endsWith(".js") ? name.substring(0, name.length() - 3) : name;
    }

    private void registerLifecycleCallbacks() {
        // Casts the application context, so init needs a context whose application context is an
        // Application.
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // do nothing
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // do nothing
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // do nothing
            }

            @Override
            public void onActivityStopped(Activity activity) {
                --activityCount;

                // Zero started activities means the app is in the background. Queued lookups are
                // sent, the next foreground lookup is made to send at once, and the background
                // preload runs.
                if (activityCount == 0) {
                    CodeLogger.info(PicassoClient.class, "app进入后台，发起聚合请求");
                    sendAggregatedRequests(); //进入后台聚合请求一次
                    firstRequest = true;//回到前台后的第一次请求立即发送
                    // 进入后台时做一次预加载
                    PicassoPreload.instance().preload("backstage");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                // do nothing
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // do nothing
            }
        });
    }


    /**
     * A queued lookup with its enqueue time; the oldest timestamp decides interval expiry in
     * isCacheExpired.
     */
    private static class PendingRequest {
        long timestamp;
        PicassoUpdateRequest request;

        static PendingRequest of(PicassoUpdateRequest request) {
            PendingRequest entry = new PendingRequest();
            entry.timestamp = System.currentTimeMillis();
            entry.request = request;
            return entry;
        }
    }


}
