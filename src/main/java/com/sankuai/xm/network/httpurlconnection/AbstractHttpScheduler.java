/*
 * Schedules HttpRequest objects onto one of two NetworkClient instances: a default client built by
 * init, and an optional shark client built in the background after configShark turns it on.
 * execute, executeWithPriority and retry all pass through dispatch. dispatch rejects non-http(s)
 * URLs, records or merges the request in the static requestStates map, then either runs it inline
 * (synchronous) or posts an AsyncExecuteRunnable after its delay. Each AsyncExecuteRunnable run
 * picks one due request and hands it to a RequestExecutor, which checks connectivity, cancellation
 * and the start throttle, builds a NetRequest, runs it and reports success, error or a scheduled
 * retry. requestStates and stateLock are static, so cancel and merge flags are shared by every
 * scheduler instance, and init must run before requests are sent so that defaultNetwork exists.
 */
package com.sankuai.xm.network.httpurlconnection;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.net.NetworkMonitor;
import com.sankuai.xm.base.util.net.TimeoutConfig;
import com.sankuai.xm.monitor.cat.ErrorCodeHelper;
import com.sankuai.xm.monitor.statistics.TrafficStatistics;
import com.sankuai.xm.network.BaseHttpScheduler;
import com.sankuai.xm.network.DefaultNetworkFactory;
import com.sankuai.xm.network.HttpRequest;
import com.sankuai.xm.network.HttpResult;
import com.sankuai.xm.network.NetworkLog;
import com.sankuai.xm.network.analyse.NetworkAnalyser;
import com.sankuai.xm.network.analyse.NetworkRecord;
import com.sankuai.xm.network.net.NetworkCall;
import com.sankuai.xm.network.net.NetRequest;
import com.sankuai.xm.network.net.NetResponse;
import com.sankuai.xm.network.net.NetworkClient;
import com.sankuai.xm.network.net.NetworkClientFactory;
import com.sankuai.xm.network.net.NetworkResponse;
import com.sankuai.xm.network.net.config.ConfigChooseManager;
import com.sankuai.xm.network.net.config.NetworkConfig;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class AbstractHttpScheduler extends BaseHttpScheduler {
    /**
     * Guards check-then-act steps on requestStates: the map is concurrent, but a containsKey
     * followed by get or put must happen as one step. Being static, it is shared by every
     * instance.
     */
    private static final Object stateLock = new Object();
    /**
     * Set by configShark; checkAndInitShark builds the shark client only while this is true,
     * together with a context and the global config checks.
     */
    private boolean sharkEnabled;
    /**
     * Passed into the shark client's NetworkConfig when it is built; isSharkEnabled reports true
     * for any value above zero.
     */
    private int sharkMode;
    private boolean mockEnabled;
    /**
     * Created by init with factory type 1; used whenever the shark client is null, not routed to
     * for the URL, or returns no call.
     */
    private NetworkClient defaultNetwork;
    /**
     * Built on an IO thread by checkAndInitShark and set back to null there when any of its
     * conditions fails; selectNetwork prefers it for URLs the config routes to it.
     */
    private NetworkClient sharkNetwork;
    /**
     * Read only when the shark client is created, which copies every entry into it;
     * getInterceptors hands out a copy.
     */
    private Set<RequestInterceptor> interceptors;
    /**
     * Each client-building path defaults this to DefaultNetworkFactory when it is still null.
     */
    private NetworkClientFactory networkFactory;
    private Context context;
    /**
     * An entry means the request is queued or waiting to be picked; the value holds its cancel and
     * merge flags. Lookups depend on HttpRequest's equals and hashCode.
     */
    private static ConcurrentHashMap<HttpRequest, RequestState> requestStates;
    private RequestSpeedLimiter speedLimiter;

    /**
     * context stays null until init; while it is null, RequestExecutor skips the connectivity
     * check and checkAndInitShark never builds the shark client.
     */
    public AbstractHttpScheduler() {
        this.context = null;
        this.speedLimiter = new RequestSpeedLimiter();
        this.interceptors = new HashSet<>();
    }

    public void init(Context context) {
        NetworkLog.info("AbstractHttpScheduler::init");
        this.context = context;
        this.initDefaultNetwork(context);
    }

    private void initDefaultNetwork(Context context) {
        if (this.networkFactory == null) {
            this.networkFactory = new DefaultNetworkFactory();
        }
        // Type 1 asks the factory for the default client; initShark asks for type 2.
        this.defaultNetwork = this.networkFactory.create(1);
        NetworkConfig.Builder builder = new NetworkConfig.Builder();
        this.defaultNetwork.init(context, builder.build());
        // Every exchange through this client is reported by TrafficInterceptor.
        this.defaultNetwork.addInterceptor(new TrafficInterceptor());
    }

    public Set<RequestInterceptor> getInterceptors() {
        Set<RequestInterceptor> result = new HashSet<>();
        result.addAll(this.interceptors);
        return result;
    }

    public void configShark(boolean useShark, int mode, boolean mock) {
        NetworkLog.info("AbstractHttpScheduler::configShark useShark=" + useShark + " " + mode + " NVGlobal is init " + com.dianping.nvnetwork.NVGlobal.isInitialized() + " isMock " + mock);
        // The global choose config changes at once, but the client swap happens later on an IO
        // thread, so requests sent right after this still go to the old client.
        ConfigChooseManager.getInstance().setUseShark(useShark);
        this.sharkMode = mode;
        this.sharkEnabled = useShark;
        this.mockEnabled = mock;
        this.checkAndInitShark();
    }

    public boolean isSharkEnabled() {
        // Derived from sharkMode alone: for example mode 2 with useShark false still returns true.
        return this.sharkMode > 0;
    }

    public void checkAndInitShark() {
        IoTaskScheduler.getInstance().execute(32, new Runnable() {
            @Override
            public void run() {
                NetworkLog.info("AbstractHttpScheduler::checkAndInitShark");
                ConfigChooseManager.getInstance().loadFromLocal();
                // An existing shark client is kept as is, so a new mode or mock flag only reaches
                // a client built after a failing check has cleared the old one.
                if(AbstractHttpScheduler.this.context != null && AbstractHttpScheduler.this.sharkEnabled && com.dianping.nvnetwork.NVGlobal.isInitialized() && ConfigChooseManager.getInstance().isSharkEnabled()) {
                    if(AbstractHttpScheduler.this.sharkNetwork == null) {
                        AbstractHttpScheduler.this.initShark();
                    }
                } else {
                    // Clearing the field makes selectNetwork and resolveNetworkType fall back to
                    // defaultNetwork for later requests.
                    AbstractHttpScheduler.this.sharkNetwork = null;
                }

            }
        });
    }

    private void initShark() {
        if(this.networkFactory == null) {
            this.networkFactory = new DefaultNetworkFactory();
        }

        this.sharkNetwork = this.networkFactory.create(2);
        NetworkConfig.Builder builder = new NetworkConfig.Builder();
        // Mode and mock are read from the fields configShark set just before it queued this task.
        this.sharkNetwork.init(this.context, builder.setSharkMode(this.sharkMode).setMock(this.mockEnabled).build());
        this.sharkNetwork.addInterceptor(new TrafficInterceptor());
        // Interceptors are copied in once, so entries added to the set later do not reach an
        // already built shark client.
        if(!this.interceptors.isEmpty()) {
            Iterator<RequestInterceptor> iterator = this.interceptors.iterator();

            while(iterator.hasNext()) {
                RequestInterceptor interceptor = iterator.next();
                this.sharkNetwork.addInterceptor(interceptor);
            }
        }

    }

    /**
     * Tries the shark client first for non-redirecting requests whose URL the config routes to it;
     * if that client yields no call, it falls back to the default client. When neither yields a
     * call the result is null, and call.execute() in RequestExecutor then throws into its catch.
     */
    private NetworkCall selectNetwork(NetRequest netRequest) {
        NetworkCall call = null;
        if(this.sharkNetwork != null && !netRequest.isFollowRedirects() && ConfigChooseManager.getInstance().isUseSharkClient(netRequest.getUrl())) {
            call = this.sharkNetwork.buildInterceptor(netRequest);
            if(call != null) {
                return call;
            }
        }

        if(this.defaultNetwork != null) {
            call = this.defaultNetwork.buildInterceptor(netRequest);
        }

        return call;
    }

    /**
     * Repeats the routing test of selectNetwork to label the attempt for onError. It returns 3 for
     * an async shark client, 2 for a sync one, 8 for https on the default client, 0 for other URLs
     * on the default client, and -1 when neither client exists.
     */
    private int resolveNetworkType(NetRequest netRequest) {
        int type = 0;
        if(this.sharkNetwork != null && !netRequest.isFollowRedirects() && ConfigChooseManager.getInstance().isUseSharkClient(netRequest.getUrl())) {
            if(this.sharkNetwork.isAsync()) {
                type = 3;
            } else {
                type = 2;
            }
        } else if(this.defaultNetwork != null) {
            if(!TextUtils.isEmpty(netRequest.getUrl()) && netRequest.getUrl().startsWith("https://")) {
                type = 8;
            } else if(!TextUtils.isEmpty(netRequest.getUrl()) && netRequest.getUrl().startsWith("http://")) {
                ;
            }
        } else {
            type = -1;
        }

        return type;
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public void execute(HttpRequest request) {
        // An immediate run: the delay is cleared and the request is not flagged as a retry.
        request.setDelay(0L);
        this.dispatch(request, false);
    }

    @Override
    public void executeWithPriority(HttpRequest request) {
        // Goes through retry, so it also sets execute mode 1 and flags the request as retried.
        this.retry(request, request.getPriority());
    }

    public void retry(HttpRequest request, int priority) {
        request.setPriority(priority);
        request.setExecuteMode(1);
        this.dispatch(request, true);
    }

    public void executeWithDelay(JsonRequest request, long delay) {
        // For non-merged requests dispatch uses this stored delay; merged requests use their merge
        // delay instead.
        request.setDelay(delay);
        this.executeWithPriority(request);
    }

    /**
     * Only sets the flag. A request with no entry, for example one whose entry was removed when it
     * started, is unaffected; RequestExecutor reads the flag just before it sends.
     */
    public void cancel(HttpRequest request) {
        if(request != null) {
            synchronized(stateLock) {
                if(requestStates.containsKey(request)) {
                    requestStates.get(request).setCancelled(true);
                }
            }
        }

    }

    /**
     * A null request counts as cancelled; a request with no entry counts as live.
     */
    private boolean isCancelled(HttpRequest request) {
        if(request == null) {
            return true;
        } else {
            synchronized(stateLock) {
                return requestStates.containsKey(request)?requestStates.get(request).isCancelled():false;
            }
        }
    }

    /**
     * Matches on merge key, and only against entries still flagged merged, that is, those whose
     * executor has not yet begun; it returns the first match in map iteration order.
     */
    private HttpRequest findRequestByUrl(String mergeKey) {
        if(!TextUtils.isEmpty(mergeKey)) {
            synchronized(stateLock) {
                Iterator<HttpRequest> iterator = requestStates.keySet().iterator();

                while(iterator.hasNext()) {
                    HttpRequest candidate = iterator.next();
                    AbstractHttpScheduler.RequestState state = requestStates.get(candidate);
                    if(TextUtils.equals(candidate.getMergeKey(), mergeKey) && state.isMerged()) {
                        return candidate;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Called when a merged request starts executing, so later requests with the same key start a
     * new group instead of joining one that is already in flight.
     */
    private void unmarkMerged(HttpRequest request) {
        if(request != null) {
            synchronized(stateLock) {
                if(requestStates.containsKey(request)) {
                    requestStates.get(request).setMerged(false);
                }
            }
        }

    }

    private boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Example with merge key k: request A finds no match, gets a merged entry and is scheduled
     * after its merge delay. Request B arrives before A runs, finds A and is attached through
     * addMergedRequest without being scheduled itself.
     */
    private void dispatch(HttpRequest request, boolean retry) {
        if(this.isHttpUrl(request.getUrl())) {
            boolean shouldSchedule = false;
            long delay = 0L;
            synchronized(stateLock) {
                if(request.isMergeRequest()) {
                    HttpRequest existing = this.findRequestByUrl(request.getMergeKey());
                    // A match that is already executing cannot take more requests, so this request
                    // starts its own group.
                    if(existing == null || existing.isExecuting()) {
                        NetworkLog.debug("AbstractHttpScheduler::execute:1 isMergeRequest not exist url: %s", new Object[]{request.getRequestId() + "," + request.getUrl()});
                        AbstractHttpScheduler.RequestState state = new AbstractHttpScheduler.RequestState();
                        state.setMerged(true);
                        requestStates.put(request, state);
                        delay = request.getMergeDelay();
                        shouldSchedule = true;
                    } else {
                        NetworkLog.debug("AbstractHttpScheduler::execute isMergeRequest exist url: %s", new Object[]{request.getUrl()});
                        existing.addMergedRequest(request);
                    }
                } else {
                    // Clearing executing lets the async picker choose this request again, for
                    // example when it is retried.
                    request.setExecuting(false);
                    // A retried request may still have its entry; keeping it preserves a cancel
                    // flag set earlier.
                    if(!requestStates.containsKey(request)) {
                        NetworkLog.debug("AbstractHttpScheduler::execute:2 check not exist url: %s", new Object[]{request.getRequestId() + "," + request.getUrl()});
                        requestStates.put(request, new AbstractHttpScheduler.RequestState());
                    }

                    delay = request.getDelay();
                    shouldSchedule = true;
                }
            }

            // Scheduling happens outside stateLock, because a synchronous request runs its whole
            // network call inside schedule.
            if(shouldSchedule) {
                this.schedule(request, retry, delay);
            }
        } else {
            request.onFailure(new HttpRequest.RequestError(-1001, "request url is invalid, url = " + request.getUrl()));
        }

    }

    private void schedule(HttpRequest request, boolean retry, long delay) {
        HttpRequestMonitor monitor = request.getMonitor();
        if(monitor != null) {
            monitor.setUrl(request.getUrl());
        }

        request.setDelay(delay);
        request.setRetry(retry);
        if(request.isAsynchronous()) {
            request.setEnqueueTime(System.currentTimeMillis());
            // The runnable carries no request. When it fires it picks whichever due entry ranks
            // highest, so each enqueue triggers one pick, not necessarily of this request.
            IoTaskScheduler.getInstance().executeDelayed(new AbstractHttpScheduler.AsyncExecuteRunnable(), request.getDelay());
        } else {
            // Synchronous requests run on the calling thread and are marked executing so the async
            // picker skips their entry.
            request.setExecuting(true);
            (new AbstractHttpScheduler.RequestExecutor(request)).run();
        }

    }

    static {
        // One map shared by every scheduler instance.
        requestStates = new ConcurrentHashMap<>();
    }

    /**
     * Each run starts at most one request: the highest-priority candidate that is not already
     * executing.
     */
    private class AsyncExecuteRunnable implements Runnable {
        @Override
        public void run() {
            List<HttpRequest> readyRequests = new ArrayList<>();
            synchronized(AbstractHttpScheduler.stateLock) {
                NetworkLog.info("AbstractHttpScheduler::AsyncExecuteRunnable mRequestsWaitList size:%d", new Object[]{Integer.valueOf(AbstractHttpScheduler.requestStates.size())});
                // An empty map means every request was already taken by earlier runs.
                if(AbstractHttpScheduler.requestStates.size() <= 0) {
                    return;
                }

                long now = System.currentTimeMillis();
                HashMap<HttpRequest, RequestState> candidates = new HashMap<>();
                for (HttpRequest candidate : AbstractHttpScheduler.requestStates.keySet()) {
                    AbstractHttpScheduler.RequestState state = AbstractHttpScheduler.requestStates.get(candidate);
                    // skip requests whose delay has not elapsed yet
                    if(candidate.getDelay() > 0L && now - candidate.getEnqueueTime() < candidate.getDelay()) {
                        continue;
                    }
                    candidates.put(candidate, state);
                }

                // When nothing is due yet, every entry becomes a candidate, so a request can start
                // before its delay has passed.
                if(candidates.size() <= 0) {
                    NetworkLog.info("AbstractHttpScheduler::AsyncExecuteRunnable canRequestList size 0");
                    candidates = new HashMap<>(AbstractHttpScheduler.requestStates);
                }

                List<HttpRequest> sorted = new ArrayList<>(candidates.keySet());
                // Sorts by descending priority, for example 1, 5, 3 becomes 5, 3, 1. Ties stay in
                // HashMap order, which is unspecified.
                Collections.sort(sorted, new Comparator<HttpRequest>() {
                    @Override
                    public int compare(HttpRequest first, HttpRequest second) {
                        return second.getPriority() == first.getPriority()?0:second.getPriority() - first.getPriority();
                    }
                });

                Iterator<HttpRequest> iterator = sorted.iterator();
                HttpRequest next;
                while(true) {
                    if(!iterator.hasNext()) {
                        next = null;
                        break;
                    }
                    next = iterator.next();
                    // Running entries, either synchronous or picked earlier, are skipped. The flag
                    // is set under stateLock, so two runnables cannot pick the same request.
                    if(!next.isExecuting()) {
                        next.setExecuting(true);
                        // Records how long the request waited in the queue since it was enqueued.
                        next.setUnRequestTime(System.currentTimeMillis() - next.getEnqueueTime());
                        break;
                    }
                }

                if(next == null) {
                    return;
                }

                readyRequests.add(next);
            }

            // The chosen request runs after the lock is released, so its network I/O does not
            // block other scheduler calls.
            if(!CollectionUtils2.isEmpty(readyRequests)) {
                for (HttpRequest readyRequest : readyRequests) {
                    (new AbstractHttpScheduler.RequestExecutor(readyRequest)).run();
                }
            }

        }
    }

    /**
     * Runs one attempt of a request. On deferral or retry the same instance is re-posted, so
     * analyseRecord and timeoutDefaults carry over between attempts.
     */
    private class RequestExecutor implements Runnable {
        private HttpRequest request;
        private TimeoutConfig timeoutDefaults;
        private NetworkRecord analyseRecord;

        RequestExecutor(HttpRequest request) {
            this.request = request;
            this.timeoutDefaults = new TimeoutConfig();
            this.analyseRecord = new NetworkRecord();
        }

        @Override
        public void run() {
            // Without connectivity the request fails at once with -1002 and no retry is scheduled;
            // a null context skips this check.
            if(AbstractHttpScheduler.this.getContext() != null && !NetworkMonitor.isNetworkAvailable(AbstractHttpScheduler.this.getContext())) {
                this.removeFromRequests();
                NetworkLog.info("AbstractHttpScheduler::executeRequest not network url=%s", new Object[]{this.request.getUrl()});
                HttpRequest.RequestError error = new HttpRequest.RequestError(-1002, "request not network, url = " + this.request.getUrl());
                this.request.onFailure(error);
            } else {
                int errorCode = 0;
                String errorMessage = "";
                int networkType = -1;

                try {
                    if(this.request.isMergeRequest()) {
                        // Unmarking before the network call stops new same-key requests from
                        // attaching to a group that is already being sent.
                        AbstractHttpScheduler.this.unmarkMerged(this.request);
                    }

                    // onStart fires before the cancel check, so a cancelled request still receives
                    // onStart.
                    this.request.onStart();
                    handled: {
                        synchronized(AbstractHttpScheduler.stateLock) {
                            if(AbstractHttpScheduler.this.isCancelled(this.request)) {
                                this.removeFromRequests();
                                NetworkLog.info("AbstractHttpScheduler::executeRequest request cancel url=%s", new Object[]{this.request.getUrl()});
                                return;
                            }
                        }

                        // at most 20 requests are started within one second
                        long elapsed = System.currentTimeMillis() - AbstractHttpScheduler.this.speedLimiter.getLastRequestTime();
                        // The window restarts once more than one second has passed since the last
                        // reset, or if the clock moved backwards. Example: the 21st start inside
                        // one window gets count 21 and is deferred by one second.
                        if(elapsed > 1000L || elapsed < 0L) {
                            AbstractHttpScheduler.this.speedLimiter.reset();
                        }

                        int requestingCount = AbstractHttpScheduler.this.speedLimiter.incrementRequestingCount();
                        if(requestingCount > 20) {
                            NetworkLog.info("AbstractHttpScheduler::execute:3 Request request over speed request info: %s requestingCount:%d curTime:%d lastTime:%d", new Object[]{this.request.toString(), Integer.valueOf(AbstractHttpScheduler.this.speedLimiter.getRequestingCount()), Long.valueOf(System.currentTimeMillis()), Long.valueOf(AbstractHttpScheduler.this.speedLimiter.getLastRequestTime())});
                            if(this.request.isAsynchronous()) {
                                NetworkLog.info("AbstractHttpScheduler::executeRequest isAsynchronous true");
                                // Re-posts this same executor. The entry stays in requestStates
                                // and remains marked executing, so the picker skips it and cancel
                                // still applies.
                                IoTaskScheduler.getInstance().executeDelayed(this, 1000L);
                            } else {
                                // A synchronous caller blocks for one second and then re-enters
                                // run on the same thread; an interrupt during the sleep lands in
                                // the outer catch.
                                Thread.sleep(1000L);
                                this.run();
                            }

                            return;
                        }

                        // The entry is removed only after the throttle check passes, so a deferred
                        // request can still be cancelled; removeFromRequests drops it only while
                        // executing is set.
                        this.removeFromRequests();
                        NetworkLog.info("AbstractHttpScheduler::executeRequest request info: %s", new Object[]{this.request.toString()});
                        NetRequest netRequest = new NetRequest();

                        try {
                            // A timeout of 0 on the request means TimeoutConfig's default is used.
                            netRequest.setReadTimeout((long)(this.request.getReadTimeout() == 0?this.timeoutDefaults.getReadTimeout():this.request.getReadTimeout()));
                            netRequest.setConnectTimeout((long)(this.request.getConnectTimeout() == 0?this.timeoutDefaults.getConnectTimeout():this.request.getConnectTimeout()));
                            netRequest.setUrl(this.request.getUrl());
                            netRequest.setFollowRedirects(this.request.isFollowRedirects());
                            netRequest.setMethod(this.request.getMethod());
                            netRequest.setHeaders(this.request.getHeaders());
                            if(this.request.getBody() != null) {
                                netRequest.setBody(this.request.getBody());
                            }

                            networkType = AbstractHttpScheduler.this.resolveNetworkType(netRequest);
                            NetworkCall call = AbstractHttpScheduler.this.selectNetwork(netRequest);
                            NetworkResponse response = call.execute();
                            // A call that disables retry uses up the retry policy, so a later
                            // shouldRetry returns false.
                            if(call.isRetryDisabled()) {
                                this.request.getRetryPolicy().setRetryCount(this.request.getRetryPolicy().getMaxRetryCount());
                            }

                            // No response yields -598. shouldRetry is not consulted on this
                            // branch, so no retry is scheduled from here.
                            if(response == null) {
                                errorCode = -598;
                                errorMessage = "http code " + errorCode;
                                break handled;
                            } else {
                                // Only 200, 201 and 204 count as success. Any other status goes to
                                // onError, and a non-negative status fails shouldRetry's errorCode
                                // < 0 test, so the retry policy is used up.
                                if(response.getStatusCode() != 200 && response.getStatusCode() != 201 && response.getStatusCode() != 204) {
                                    errorCode = response.getStatusCode();
                                    errorMessage = response.getErrorMessage();
                                    networkType = response.getNetworkType();
                                    if(!this.shouldRetry(errorCode, errorMessage)) {
                                        this.request.getRetryPolicy().setRetryCount(this.request.getRetryPolicy().getMaxRetryCount());
                                    }
                                    break handled;
                                }

                                HttpResult result = new HttpResult(response.getStatusCode(), response.getBody(), response.getHeaders(), response.getNetworkType());
                                this.request.onSuccess(result);
                                errorMessage = "";
                                errorCode = 0;
                            }
                        } catch (Exception e) {
                            // The exception is recorded for analysis only when no retry was
                            // scheduled; errorCode stays non-zero either way, so onError below is
                            // still called.
                            errorMessage = "HttpRequestException, e = " + e.toString();
                            errorCode = ErrorCodeHelper.getErrorCode(e);
                            if(!this.shouldRetry(errorCode, errorMessage)) {
                                this.analyseRecord.setExceptionName(e.getClass().getName());
                                this.analyseRecord.setExceptionMessage(e.getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches failures outside the inner try, such as onStart, an interrupted
                    // throttle sleep or the recursive run.
                    errorMessage = "HttpRequestException, e = " + e.toString();
                    errorCode = ErrorCodeHelper.getErrorCode(e);
                    if(!this.shouldRetry(errorCode, errorMessage)) {
                        this.analyseRecord.setExceptionName(e.getClass().getName());
                        this.analyseRecord.setExceptionMessage(e.getMessage());
                    }
                } finally {
                    // Runs on every exit, including the cancel and throttle returns, so each pass
                    // through run adds the record once more.
                    this.analyseRecord.setNetworkType(NetworkMonitor.getNetworkType());
                    this.analyseRecord.setNetworkState(NetworkMonitor.getNetworkState());
                    NetworkAnalyser.getInstance().addRecord(this.analyseRecord);
                }

                // Zero means success or an early return; any other value, including one with a
                // retry pending, reaches onError with the label from resolveNetworkType or the
                // response.
                if(errorCode != 0) {
                    NetworkLog.error("AbstractHttpScheduler::executeRequest => url = " + this.request.getUrl() + ", M-TraceId = " + this.request.getTraceId() + ", errorCode=" + errorCode + ", error =  " + errorMessage);
                    this.request.onError(errorCode, errorMessage, errorCode, networkType);
                }

            }
        }

        /**
         * Retries only negative codes while the policy allows. It re-adds an entry if the
         * request's entry was removed, then re-posts this executor after the policy's delay,
         * bypassing the picker. Returns true when a retry was scheduled.
         */
        private boolean shouldRetry(int errorCode, String errorMessage) {
            if(errorCode < 0 && this.request.getRetryPolicy().canRetry()) {
                NetworkLog.info("AbstractHttpScheduler::execute:4 Request => url = " + this.request.getRequestId() + "," + this.request.getUrl() + ", error =  " + errorMessage);
                synchronized(AbstractHttpScheduler.stateLock) {
                    if(!AbstractHttpScheduler.requestStates.containsKey(this.request)) {
                        AbstractHttpScheduler.RequestState state = new AbstractHttpScheduler.RequestState();
                        // The restored entry makes the pending retry visible to cancel again and
                        // keeps the request's merge flag.
                        state.setMerged(this.request.isMergeRequest());
                        AbstractHttpScheduler.requestStates.put(this.request, state);
                    }
                }

                IoTaskScheduler.getInstance().executeDelayed(this, this.request.getRetryPolicy().getRetryDelay());
                return true;
            } else {
                return false;
            }
        }

        /**
         * Removes the entry only while the request is marked executing; otherwise the entry stays
         * in place.
         */
        private void removeFromRequests() {
            synchronized(AbstractHttpScheduler.stateLock) {
                if(this.request.isExecuting()) {
                    AbstractHttpScheduler.requestStates.remove(this.request);
                }

            }
        }
    }

    /**
     * Passes requests through unchanged and, after each exchange, reports the request and response
     * header and body sizes to TrafficStatistics.
     */
    public class TrafficInterceptor implements NetworkClient.Interceptor2 {
        @Override
        public NetResponse transformRequest(NetResponse request) {
            return request;
        }

        @Override
        public NetworkResponse transformResponse(NetResponse request, NetworkResponse response) {
            if(request != null && response != null) {
                TrafficStatistics.Builder builder = TrafficStatistics.Builder.create();

                try {
                    // Type 102 marks redirect-following requests and 103 all others. Response size
                    // uses Content-Length when it is positive, otherwise the body's byte length in
                    // the platform default charset.
                    builder.setUrl(new URL(request.getUrl())).setType(request.isFollowRedirects()?102:103).setRequestHeaderSize(this.countHeaderBytes(request.getHeaders())).setRequestBodySize((long)(request.getBody() != null?request.getBody().getBytes().length:0)).setResponseHeaderSize(this.countHeaderBytes(response.getHeaders())).setResponseBodySize(response.getContentLength() > 0L?response.getContentLength():((long)response.getBody().getBytes().length)).report();
                } catch (MalformedURLException e) {
                    // A URL that cannot be parsed skips the report, but the response is still
                    // returned unchanged.
                    NetworkLog.error("AbstractHttpScheduler TrafficInterceptor::processResponse, e = " + e.getMessage());
                }
            } else {
                NetworkLog.info("TrafficInterceptor::processResponse request == null || response == null");
            }

            return response;
        }

        /**
         * Sums the byte lengths of every non-empty key and value, for example {"Ab": "cde"} gives
         * 2 + 3 = 5. The total is kept in an int and widened on return.
         */
        private long countHeaderBytes(Map<String, String> headers) {
            if(headers == null) {
                return 0L;
            } else {
                int total = 0;

                Map.Entry<String, String> entry;
                // The sum is added in the loop's update clause, after the body has read each
                // entry.
                for(Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator(); iterator.hasNext(); total = total + (TextUtils.isEmpty(entry.getKey())?0:entry.getKey().getBytes().length) + (TextUtils.isEmpty(entry.getValue())?0:entry.getValue().getBytes().length)) {
                    entry = iterator.next();
                }

                return (long)total;
            }
        }
    }

    /**
     * Counts starts within a fixed one-second window. lastRequestTime marks when the window began,
     * set on each reset, not the time of the latest request.
     */
    private class RequestSpeedLimiter {
        private AtomicInteger requestingCount = new AtomicInteger(0);
        private AtomicLong lastRequestTime = new AtomicLong(0L);

        RequestSpeedLimiter() {
            // Starting with a reset opens the first window at construction time rather than at 0.
            this.reset();
        }

        long getLastRequestTime() {
            return this.lastRequestTime.get();
        }

        int getRequestingCount() {
            return this.requestingCount.get();
        }

        int incrementRequestingCount() {
            return this.requestingCount.incrementAndGet();
        }

        void reset() {
            this.requestingCount.getAndSet(0);
            this.lastRequestTime.getAndSet(System.currentTimeMillis());
        }
    }

    /**
     * Flags are volatile so reads outside stateLock see the latest writes, while compound map
     * operations still take stateLock.
     */
    private class RequestState {
        private volatile boolean cancelled = false;
        private volatile boolean merged = false;

        RequestState() {
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public boolean isCancelled() {
            return this.cancelled;
        }

        public void setMerged(boolean merged) {
            this.merged = merged;
        }

        public boolean isMerged() {
            return this.merged;
        }
    }
}
