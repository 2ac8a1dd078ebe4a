/*
 * Holds the Picasso client's aggregation and downgrade settings. It starts from defaults (10
 * items, 5 minutes, not downgraded), then takes values from a locally cached record and later from
 * a remote config. The constructor posts loadLocalConfig to the given handler, which also creates
 * the HTTP client, and fetchRemoteConfig does nothing until that has run. A remote response is
 * Base64-decoded and unpacked by PayloadDecoder, then parsed into a PicassoClientConfig and merged
 * by applyConfig. applyConfig writes the merged result back under the same cache key, so the next
 * start reads it through loadLocalConfig.
 */
package com.dianping.picassoclient.config;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.dianping.archive.DPObject;
import com.dianping.cache.CacheManager;
import com.dianping.codelog.CodeLogger;
import com.dianping.dataservice.mapi.impl.PayloadDecoder;
import com.dianping.picassoclient.model.PicassoClientConfig;
import com.dianping.picassoclient.monitor.PicassoMonitor;
import com.dianping.picassoclient.monitor.PicassoMonitorService;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ClientConfigLoader implements ClientConfig {

    /**
     * Defaults that stay in force until a stored or remote value replaces them; zero values read
     * from storage fall back to these.
     */
    private int aggregateCount = 10;
    /**
     * Kept in minutes; getAggregateInterval converts it to milliseconds.
     */
    private int aggregateIntervalMinutes = 5;
    private boolean downgraded = false;

    private OkHttpClient httpClient = null;
    private Handler handler;
    /**
     * Passed through ApiHostConfig.resolveUrl on each request rather than used as is.
     */
    static String configUrl = "https://storage.example/v1/BUCKET_ID/picasso/client.config";

    private PicassoMonitorService monitor;
    /**
     * Zero until the first request starts; it is set before the call is enqueued, so a second call
     * returns early even while the first is in flight.
     */
    long lastFetchTime;

    public ClientConfigLoader(Context context, @NonNull Handler handler) {
        this.handler = handler;
        monitor = PicassoMonitor.getInstance(context);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                loadLocalConfig();
            }
        });
    }

    /**
     * Runs on the handler's thread. A missing or empty cache entry leaves the defaults untouched;
     * a record that fails to decode is swapped for a new PicassoClientConfig and goes through the
     * same zero fallbacks.
     */
    private synchronized void loadLocalConfig() {
        httpClient = new OkHttpClient();
        // 本地缓存有效期约一年
        byte[] v40BinaryData = CacheManager.getInstance().loadBytes(
                "PicassoConfigKey",
                "PicassoConfig",
                31539600000L);
        if (v40BinaryData != null && v40BinaryData.length > 0) {
            PicassoClientConfig v = null;
            try {
                v = DPObject.fromBytes(v40BinaryData, 0, v40BinaryData.length).decodeToObject(PicassoClientConfig.DECODER);
            } catch (Exception e) {
                v = new PicassoClientConfig();
            }
            this.downgraded = v.downgrade;
            // Zero means unset: an interval of 0 becomes 5 minutes and a count of 0 becomes 10,
            // while a stored 3 stays 3.
            this.aggregateIntervalMinutes = v.aggregateInterval == 0 ? 5 : v.aggregateInterval;
            this.aggregateCount = v.aggregateCount == 0 ? 10 : v.aggregateCount;
        }
    }

    @Override
    public int getAggregateCount() {
        return aggregateCount;
    }

    @Override
    public int getAggregateInterval() {
        // Example: 5 minutes gives 5 * 60 * 1000 = 300000 ms.
        return aggregateIntervalMinutes * 60 * 1000;
    }

    @Override
    public boolean isDowngraded() {
        return downgraded;
    }

    @Override
    public void fetchRemoteConfig() {
        // 控制同一次生命周期内请求不超过1次
        if (lastFetchTime != 0 || System.currentTimeMillis() - lastFetchTime < 10 * 60 * 1000){
            return;
        } else if (httpClient == null) {
            return;
        }

        lastFetchTime = System.currentTimeMillis();
        Request request = new Request.Builder()
                .url(com.dianping.ApiHostConfig.getInstance().resolveUrl(configUrl))
                .build();
        final long startTime = System.currentTimeMillis();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CodeLogger.log(ClientConfigLoader.class, "配置接口请求失败: onFailure");
                // A network failure reports zero latency, zero status and zero length under the
                // same key as a response.
                monitor.report("picassoclientconfig", 0,0,0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                long elapsedTime = System.currentTimeMillis() - startTime;
                String content = null;
                if (response.body() != null) {
                    // The body is read into a string once; the later contentLength comes from the
                    // same body object and is -1 when the length is unknown.
                    content = response.body().string();
                }
                monitor.report("picassoclientconfig", (int) elapsedTime, response.code(), response.body() != null ? response.body().contentLength() : 0);

                // A decode or parse failure is logged with the raw content and leaves the current
                // settings and the cache unchanged.
                try {
                    byte[] binData = PayloadDecoder.decode(Base64.decode(content, 0));
                    PicassoClientConfig v = new DPObject(binData, 0, binData.length).decodeToObject(PicassoClientConfig.DECODER);
                    applyConfig(v);
                } catch (Exception e) {
                    CodeLogger.log(ClientConfigLoader.class, "配置接口请求失败: onResponse " + content);
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Downgrade is always taken from the remote config, but a count or interval is taken only when
     * positive. For example, with a current count of 10, a remote 0 keeps 10 and a remote 20 sets
     * 20. Each change is logged with its old and new value.
     */
    void applyConfig(PicassoClientConfig remoteConfig) {
        PicassoClientConfig config = new PicassoClientConfig();

        if (this.downgraded != remoteConfig.downgrade) {
            CodeLogger.log(ClientConfigLoader.class, (new StringBuilder())
                    .append("修改降级配置")
                    .append(", old: ").append(this.downgraded)
                    .append(", new:").append(remoteConfig.downgrade)
                    .toString());
            this.downgraded = remoteConfig.downgrade;
        }

        config.downgrade = this.downgraded;

        if (remoteConfig.aggregateCount > 0 && this.aggregateCount != remoteConfig.aggregateCount) {
            CodeLogger.log(ClientConfigLoader.class, (new StringBuilder())
                    .append("修改聚合个数配置")
                    .append(", old: ").append(this.aggregateCount)
                    .append(", new:").append(remoteConfig.aggregateCount)
                    .toString());
            this.aggregateCount = remoteConfig.aggregateCount;
        }

        config.aggregateCount = this.aggregateCount;

        if (remoteConfig.aggregateInterval > 0 && this.aggregateIntervalMinutes != remoteConfig.aggregateInterval) {
            CodeLogger.log(ClientConfigLoader.class, (new StringBuilder())
                    .append("修改聚合时间配置")
                    .append(", old: ").append(this.aggregateIntervalMinutes)
                    .append(", new:").append(remoteConfig.aggregateInterval)
                    .toString());
            this.aggregateIntervalMinutes = remoteConfig.aggregateInterval;
        }
        config.aggregateInterval = this.aggregateIntervalMinutes;
        // Caches the merged values rather than the raw remote object, using the same key pair and
        // lifetime that loadLocalConfig reads.
        CacheManager.getInstance().saveBytes("PicassoConfigKey", "PicassoConfig", config.toDPObject().toByteArray(), 31539600000L);
    }
}
