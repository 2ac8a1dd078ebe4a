package com.sankuai.xm.extend;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.xm.network.HttpScheduler;
import com.sankuai.xm.threadpool.TaskExecutor;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

/**
 * What the host environment provides to the SDK: device and network facts, and the
 * implementations that WrapperRegistry installs behind the extend wrappers. A provider that
 * supplies no implementation leaves that wrapper on its fallback; the thread pool defaults to the
 * SDK's own IoTaskScheduler and the platform helper to one built on the provider itself.
 *
 * @hide
 */
public interface ExtendProvider {
    String getDeviceInfo(boolean prettyFormat);

    String getSdkInfo();

    String getPackageName();

    String getVersion();

    int getSdkType();

    String getDeviceId();

    String getProcessName();

    int getVersionCode();

    int getNetworkType();

    boolean isNetworkAvailable();

    int getNetworkState();

    boolean isWifi();

    boolean isProxyEnabled();

    String getLocalIp(boolean ipv6);

    String getMacAddress();

    void addListener(NetworkListener listener);

    String getXmDir();

    String encodeBase64(byte[] data);

    byte[] decodeBase64(String data);

    short getMinProtocolVersion();

    short getMaxProtocolVersion();

    long getThreadTime();

    Thread newThread(String name, Runnable target);

    void setThreadPriority(Thread thread, int priority);

    default Logger getLogger() {
        return null;
    }

    default ConfigFile getConfigFile() {
        return null;
    }

    default DataReporter getDataReporter() {
        return null;
    }

    default HttpScheduler getHttpScheduler() {
        return null;
    }

    default MatrixConfig getMatrixConfig() {
        return null;
    }

    default PlatformHelper getPlatformHelper() {
        return new com.sankuai.xm.extendwrapper.ProviderPlatformHelper(this);
    }

    default TaskExecutor getThreadPool() {
        return DefaultThreadPool.INSTANCE;
    }

    interface NetworkListener {
        void onNetworkChanged(int networkType);
    }

    /**
     * UI tasks go to the main looper; IO tasks to IoTaskScheduler, queue and pool tasks to its
     * per-type pools.
     */
    final class DefaultThreadPool implements TaskExecutor {
        static final DefaultThreadPool INSTANCE = new DefaultThreadPool();
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void runOnUIThread(Runnable task, long delay) {
            mainHandler.postDelayed(task, delay);
        }

        @Override
        public void runOnIOThread(Runnable task) {
            IoTaskScheduler.getInstance().execute(task);
        }

        @Override
        public void runOnIOThread(Runnable task, long delay) {
            IoTaskScheduler.getInstance().executeDelayed(task, delay);
        }

        @Override
        public void runOnQueueThread(int queue, Runnable task) {
            IoTaskScheduler.getInstance().execute(queue, task);
        }

        @Override
        public void runOnPoolThread(int poolType, int taskType, Runnable task) {
            IoTaskScheduler.getInstance().schedule(poolType, 3, task);
        }
    }
}
