/*
 * Implements ExtendProvider as a single shared instance, mostly by forwarding to EnvUtils,
 * NetworkUtils, Android Base64, SystemClock and ThreadUtils. init stores the context and channel
 * that many of these methods read, so it must run before them, and only its first call has any
 * effect. getXmDir takes its context from LifecycleManager instead.
 */
package com.sankuai.xm.base.extendimpl;

import android.content.Context;
import android.os.Process;
import android.os.SystemClock;
import android.util.Base64;

import com.meituan.android.cipstorage.CipStorageDirs;
import com.sankuai.xm.base.util.BuildInfo;
import com.sankuai.xm.base.util.EnvUtils;
import com.sankuai.xm.base.util.net.NetworkUtils;
import com.sankuai.xm.extend.ExtendProvider;
import com.sankuai.xm.threadpool.ThreadUtils;

import java.io.File;

public class ExtendImpl implements ExtendProvider {
    /**
     * Makes only the first init store context and channel; volatile lets other threads see the
     * flag once it is set.
     */
    private volatile boolean initialized = false;
    private Context context;
    private short mChannel;

    private ExtendImpl() {}

    public static ExtendImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE only when getInstance first touches this holder class, and class
     * initialization runs that creation once across threads.
     */
    private static class InstanceHolder {
        private static ExtendImpl INSTANCE = new ExtendImpl();
    }

    public void init(Context context, short channel) {
        if (!initialized) {
            initialized = true;
            this.context = context;
            mChannel = channel;
        }
    }

    @Override
    public String getDeviceInfo(boolean prettyFormat) {
        // Before init, context is null and mChannel is 0, and both are passed through unchanged.
        return EnvUtils.getDeviceInfo(context, mChannel, prettyFormat);
    }

    @Override
    public String getSdkInfo() {
        return EnvUtils.getSdkInfo();
    }

    @Override
    public String getPackageName() {
        // Throws NullPointerException if init has not run, because context is still null.
        return context.getPackageName();
    }

    @Override
    public String getVersion() {
        return "4.18.114";
    }

    @Override
    public int getSdkType() {
        return BuildInfo.SDK_TYPE;
    }

    @Override
    public String getDeviceId() {
        return EnvUtils.getDeviceId(context);
    }

    @Override
    public String getProcessName() {
        return EnvUtils.getProcessName();
    }

    @Override
    public int getVersionCode() {
        return EnvUtils.getVersionCode(context);
    }

    @Override
    public int getNetworkType() {
        return NetworkUtils.getNetworkType();
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    public int getNetworkState() {
        return NetworkUtils.getNetworkState(context);
    }

    @Override
    public boolean isWifi() {
        return NetworkUtils.isWifi();
    }

    @Override
    public boolean isProxyEnabled() {
        return NetworkUtils.isProxyEnabled();
    }

    @Override
    public String getLocalIp(boolean ipv6) {
        return NetworkUtils.getLocalIp(context, ipv6);
    }

    @Override
    public String getMacAddress() {
        return NetworkUtils.getMacAddress();
    }

    @Override
    public void addListener(ExtendProvider.NetworkListener listener) {
        NetworkUtils.addListener(listener);
    }

    @Override
    public String getXmDir() {
        // Reads the context from LifecycleManager rather than the one stored by init; mkdirs
        // returns false when the directory already exists, and that result is ignored.
        File file = CipStorageDirs.getChannelDir(com.sankuai.xm.base.lifecycle.LifecycleManager.getInstance().getContext(), "xm", null);
        file.mkdirs();
        return file.getAbsolutePath();
    }

    @Override
    public String encodeBase64(byte[] data) {
        // DEFAULT output is padded and broken into lines, and decodeBase64 uses the same flag, so
        // the two round-trip.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    @Override
    public byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    @Override
    public short getMinProtocolVersion() {
        // Min and max are both 1, so version 1 is the only protocol version offered.
        return 1;
    }

    @Override
    public short getMaxProtocolVersion() {
        return 1;
    }

    @Override
    public long getThreadTime() {
        // Returns the calling thread's CPU time in milliseconds, which does not advance while the
        // thread sleeps or waits.
        return SystemClock.currentThreadTimeMillis();
    }

    @Override
    public Thread newThread(String name, Runnable target) {
        return ThreadUtils.newThread(name, target);
    }

    @Override
    public void setThreadPriority(Thread thread, int priority) {
        // An Android thread priority (e.g. -19); callers pass the thread they run on.
        Process.setThreadPriority(priority);
    }
}
