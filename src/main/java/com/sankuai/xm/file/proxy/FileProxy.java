package com.sankuai.xm.file.proxy;

import android.net.Uri;

import com.sankuai.xm.network.setting.NetworkSetting;
import com.sankuai.xm.network.setting.SettingManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Knows which hosts serve IM files (so their requests need the user's auth): the default hosts of
 * FileHosts, those of the test/dev environments, and the current environment's file host.
 */
public class FileProxy {
    private volatile Set<String> hosts = new HashSet<>(FileHosts.defaultHosts);

    public static FileProxy getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final FileProxy INSTANCE = new FileProxy();
    }

    /**
     * Rebuilds the host set for the current environment (called after login).
     */
    public void refresh() {
        Set<String> set = new HashSet<>(FileHosts.defaultHosts);
        set.addAll(FileHosts.fallbackHosts);
        NetworkSetting env = SettingManager.getInstance().getEnvironment();
        if (env == NetworkSetting.ENV_TEST) {
            set.addAll(FileHosts.testHosts);
        } else if (env == NetworkSetting.ENV_DEVELOP) {
            set.addAll(FileHosts.devHosts);
        }
        String fileHost = Uri.parse(env.getFileHost(false)).getHost();
        if (fileHost != null) {
            set.add(fileHost);
        }
        hosts = set;
    }

    public boolean isFileHost(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && hosts.contains(host);
    }
}
