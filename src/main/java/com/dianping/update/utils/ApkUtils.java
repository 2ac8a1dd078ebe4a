/*
 * Static checks run on a downloaded APK before it is used: signature comparison with the installed
 * app, package-name match, and a file-existence test. checkSignature reads the archive's
 * signatures through SignatureUtils and, unless the app is debuggable, compares them with the
 * installed package's; a failed check deletes the file. isSamePackage parses the archive and
 * compares its package name with the running app's.
 */
package com.dianping.update.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.dianping.util.AppLog;

import java.io.File;

public class ApkUtils {
    /**
     * Returns 0 when the package signature is accepted, 3 when it cannot be read
     * and 4 when it differs from the installed app's; rejected files are deleted.
     */
    public static int checkSignature(Context context, String downloadFile) {
        int error = 0;
        PackageManager pm = context.getPackageManager();
        pm.getPackageArchiveInfo(downloadFile, 0);
        Signature[] newSignatures = SignatureUtils.getApkSignatures(downloadFile, false);
        // debuggable builds skip the comparison with the installed certificate
        boolean debug = (context.getApplicationInfo().flags & 0x2) != 0;

        // Unreadable signatures are checked first, so even debuggable builds reject and delete
        // such a file with code 3.
        if (newSignatures == null) {
            AppLog.d("签名验证失败", downloadFile);
            new File(downloadFile).delete();
            error = 3;
        } else if (!debug){
            Signature[] oldSignatures = null;
            try {
                // If the own package cannot be found, oldSignatures stays null and is passed to
                // signaturesMatch as is.
                oldSignatures = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (!SignatureUtils.signaturesMatch(oldSignatures, newSignatures)) {
                AppLog.d("升级包证书和旧版本证书不一致", downloadFile);
                new File(downloadFile).delete();
                error = 4;
            }
        }
        return error;
    }

    public static boolean isSamePackage(Context context, String downloadFile) {
        boolean flag = false;
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(downloadFile, PackageManager.GET_ACTIVITIES);
        // A file that cannot be parsed as an archive yields null info, and the method returns
        // false.
        if (null != info) {
            if (TextUtils.equals(context.getPackageName(), info.packageName)) {
                flag = true;
            }
        }
        return flag;
    }

    public static boolean isFileReady(String file, Context context) {
        boolean isReady = true;
        File apkFile = new File(file);
        // The result is true only when the file exists and a context was given.
        if (null == apkFile || !apkFile.exists() || null == context) {
            isReady = false;
        }
        return isReady;
    }
}
