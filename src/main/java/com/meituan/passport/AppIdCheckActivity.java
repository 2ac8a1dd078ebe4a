/*
 * Base login activity that checks the build setup as soon as it is created, and reports a
 * cancelled login when a back press really closes the screen. onCreate runs the superclass setup
 * first and then the check. The check fails fast when the current process still exposes a content
 * provider under the fixed default authority. Subclasses get back handling through exitActivity.
 * They also get an onActivityResult that passes an OK result for request code 11 on to this
 * activity's own caller.
 */
package com.meituan.passport;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.RestrictTo;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class AppIdCheckActivity extends PassportActivity implements PassportCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkApplicationId(this);
    }

    // 若当前进程仍能查到默认 authority 的 ContentProvider，说明未配置 applicationId
    private void checkApplicationId(Context context) {
        PackageManager pm = context.getPackageManager();
        int pid = Process.myPid();
        String processName = findProcessName(context, pid);
        int uid = Process.myUid();
        // Providers are looked up by the current process name and the app uid. When
        // findProcessName cannot find the process, the empty string it returns is passed instead.
        List<ProviderInfo> providers = pm.queryContentProviders(processName, uid, 0);
        if (providers != null) {
            for (ProviderInfo providerInfo : providers) {
                if ("com.meituan.passport.passport".equals(providerInfo.authority)) {
                    throw new RuntimeException("You haven't configure applicationid in your gradle file");
                }
            }
        }
    }

    /**
     * Returns the name of the running process whose pid matches. It returns an empty string when
     * no process matches or when any exception is thrown during the lookup.
     */
    private String findProcessName(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) context.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> pList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : pList) {
                if (info.pid == pid) return info.processName;
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * The normal back behaviour runs first. UserCenter is told the login was cancelled only if
     * that left the activity finishing, so a back press that does not close the screen sends no
     * cancel.
     */
    protected void exitActivity() {
        super.onBackPressed();
        if (isFinishing()) {
            UserCenter.getInstance(this).notifyLoginCanceled();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            // Any other result code for this request is ignored, and the activity stays open.
            if (resultCode == PassportActivity.RESULT_OK) {
                setResult(PassportActivity.RESULT_OK);
                finish();
            }
            // 结果不处理
        }
    }
}
