package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.meituan.android.knb.preload.PreloadConfig;
import com.sankuai.meituan.android.knb.preload.PreloadWebViewManager;

import java.util.Set;

/**
 * Set-up of the web container: the app's environment (who is logged in, device, app id) and the
 * white lists. Pages from a white-listed scheme and host may use the bridge; a link to a
 * white-listed scheme prefix (tel:, weixin:, ...) is handed to the system.
 */
public final class KNBWebManager {

    private static IEnvironment sEnvironment;
    private static IWhiteSet sWhiteSet;
    private static boolean sDebug;

    private KNBWebManager() {
    }

    public static void init(Context context, IEnvironment environment, IWhiteSet whiteSet) {
        Context app = context.getApplicationContext();
        sEnvironment = environment;
        sWhiteSet = whiteSet;
        sDebug = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        KNBRuntime.getRuntime().setContext(app);
        KNBConfig.init(app);
        PreloadConfig.getInstance().init(app);
        if (PreloadConfig.enablePreload()) {
            PreloadWebViewManager.getInstance().setup("preload");
            PreloadConfig.getInstance().handleLaunchItems(app);
        }
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static IEnvironment getEnvironment() {
        return sEnvironment;
    }

    /**
     * True for a URL whose scheme is white-listed and whose host is a white-listed host or one of
     * its subdomains.
     */
    public static boolean isInWhiteList(String url) {
        if (sWhiteSet == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || uri.getScheme() == null || !sWhiteSet.getSchemeWhiteSet().contains(uri.getScheme().toLowerCase())) {
            return false;
        }
        host = host.toLowerCase();
        for (String allowed : sWhiteSet.getHostWhiteSet()) {
            if (host.equals(allowed) || host.endsWith("." + allowed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a URL whose scheme is one of the white-listed prefixes.
     */
    public static boolean isPrefixAllowed(String url) {
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        return sWhiteSet != null && scheme != null && sWhiteSet.getPrefixWhiteSet().contains(scheme.toLowerCase());
    }

    public interface IEnvironment {
        String getUserToken();

        String getCityId();

        String getCityName();

        String getLocateCityId();

        String getLocateCityName();

        String getLat();

        String getLng();

        String getUserId();

        String getUUID();

        String getFingerprint();

        String getDeviceId();

        String getWebviewUri();

        String getKNBAppId();
    }

    public interface IWhiteSet {
        @NonNull
        Set<String> getSchemeWhiteSet();

        @NonNull
        Set<String> getHostWhiteSet();

        @NonNull
        Set<String> getPrefixWhiteSet();
    }
}
