/*
 * Holds one shared instance over the private "app_update" preferences and checks downloaded files,
 * first for existence and then by SHA-1 via FileSha1Checker; checkInstallFile feeds the path of
 * the stored install URI into verifyFile.
 */
package com.dianping.update.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dianping.codelog.CodeLog;
import com.dianping.update.core.UpdateHosts;
import com.dianping.update.utils.FileSha1Checker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadManager2 implements UpdateHosts {
    private static DownloadManager2 sInstance;
    private SharedPreferences preferences;

    public static Map<Integer,String> typeNames=new HashMap<>();
    static{
        typeNames.put(0, "update_type_user");
        typeNames.put(1, "update_type_silence");
        typeNames.put(2, "download_type_silence");
    }

    /**
     * Synchronized so that racing first calls create only one instance; the context passed on any
     * later call is ignored.
     */
    public static synchronized DownloadManager2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager2(context);
        }
        return sInstance;
    }

    private DownloadManager2(Context context) {
        preferences = context.getSharedPreferences("app_update", Context.MODE_PRIVATE);
    }

    public boolean checkInstallFile(String sha) {
        String path = Uri.parse(preferences.getString("installPath", "")).getPath();
        return verifyFile(sha, path);
    }

    /**
     * Logs the reason and returns false on a missing file or a digest mismatch; existence is
     * checked first, so no digest is computed for an absent file.
     */
    public boolean verifyFile(String sha, String downloadFile) {
        File file = new File(downloadFile);
        if (!file.exists()) {
            CodeLog.log(DownloadManager2.class, "Local File not exists");
            return false;
        }

        boolean verifySha1 = FileSha1Checker.verifySha1(file, sha);

        if (!verifySha1) {
            CodeLog.log(DownloadManager2.class, "Local File SHA check not pass");
            return false;
        }
        return true;
    }

    public boolean isAutoWifi() {
        // False when the key was never written.
        return preferences.getBoolean("autowifi", false);
    }
}
