/*
 * Checks and requests Android runtime permissions for the current process. Simple checks ask the
 * Context about the current pid and uid, and runIfPermissionsGranted sorts a permission list into
 * granted and denied before picking one of two callbacks. requestPermissionsWithFragment finds or
 * adds a view-less retained PermissionFragment under a fixed tag and stores the caller's
 * PermissionCallback on it. That fragment may show a rationale dialog before asking the system,
 * and it passes the system's answer back through the callback. requestPermissionsForResult runs
 * this flow from the top activity. When its handler does not consume a denial, it shows a toast or
 * a dialog that opens the app's settings page.
 */
package com.sankuai.xm.base.util.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.sankuai.xm.base.lifecycle.ActivityLifecycleMonitor;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.DialogUtils;
import com.sankuai.xm.base.util.R;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * android运行时权限管理工具集.
 */
public class PermissionUtils {
    /**
     * Fixed request code used by requestPermissionsForResult. Its callback ignores results that
     * carry any other code.
     */
    private static final int REQUEST_CODE_PERMISSION = 1109831601;
    /**
     * Lookup tag that lets each activity's FragmentManager reuse one PermissionFragment across
     * repeated requests.
     */
    private static final String PERMISSION_FRAGMENT_TAG = "PermissionUtils.Fragment.Tag";

    /**
     * onAllGranted fires when no permission needs asking. onPermissionsResult fires when the
     * system answers a request sent through the fragment.
     */
    public interface PermissionCallback {
        void onAllGranted();

        void onPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults);
    }

    public interface PermissionResultHandler {
        /**
         * 处理权限请求结果.
         *
         * @param permissions  请求的权限组
         * @param grantResults 授权结果
         * @return true - handled, false - will try global logic
         */
        boolean handlePermissionResult(String[] permissions, int[] grantResults);
    }

    /**
     * A fragment with no view that sends permission requests and forwards their results to the
     * stored callback.
     */
    public static class PermissionFragment extends Fragment {

        /**
         * Assigned before every request. On a reused fragment the newest assignment replaces the
         * old one, so only the latest caller receives results.
         */
        PermissionCallback callback;
        /**
         * Kept so that at most one rationale dialog is on screen and so it can be dismissed when
         * the view goes away.
         */
        AlertDialog rationaleDialog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained instance keeps callback and rationaleDialog when the activity is
            // recreated, so a pending result still reaches the same callback.
            setRetainInstance(true);
        }

        @Override
        public void onDestroyView() {
            // Dismisses any open rationale dialog and clears the field, so the next request builds
            // a new one.
            DialogUtils.dismiss(rationaleDialog);
            rationaleDialog = null;
            super.onDestroyView();
        }

        /**
         * Calls onAllGranted when every permission is already held. Otherwise it asks only for the
         * denied subset, showing the rationale dialog first when the platform suggests an
         * explanation.
         */
        @TargetApi(Build.VERSION_CODES.M)
        public void requestPermissionsWithRationale(final Context context, final int requestCode, final String[] permissions, String rationale) {
            final String message = rationale + context.getString(R.string.xm_sdk_confirm_ok_if_need);
            runIfPermissionsGranted(context, permissions, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onAllGranted();
                    }
                }
            }, new PermissionDeniedRunnable() {
                @Override
                public void run() {
                    // If there is no denied list, there is nothing to request, so only a toast is
                    // shown.
                    if (deniedPermissions == null || deniedPermissions.isEmpty()) {
                        ToastUtils.show(context, R.string.xm_sdk_no_permissions_request);
                        return;
                    }

                    // One permission whose shouldShowRequestPermissionRationale is true is enough
                    // to show the dialog. That is typically the case after an earlier denial
                    // without "don't ask again", and false on a first request.
                    boolean showRationale = false;
                    Iterator<String> iterator = deniedPermissions.iterator();
                    while (iterator.hasNext()) {
                        String p = iterator.next();
                        if (shouldShowRequestPermissionRationale(p)) {
                            showRationale = true;
                            break;
                        }
                    }

                    if (showRationale) {
                        showRationaleDialog(context, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The array is built when the button is clicked, from the same
                                // denied subset that the check above saw.
                                String[] permissions = new String[deniedPermissions.size()];
                                deniedPermissions.toArray(permissions);

                                // When the fragment is nested, the request goes through the parent
                                // fragment; otherwise it goes through this fragment, whose
                                // onRequestPermissionsResult forwards to callback.
                                if (getParentFragment() != null) {
                                    getParentFragment().requestPermissions(permissions, requestCode);
                                } else {
                                    requestPermissions(permissions, requestCode);
                                }
                            }
                        });
                    } else {
                        // No explanation is needed, so the system prompt is requested right away
                        // with the same denied subset.
                        String[] permissions = new String[deniedPermissions.size()];
                        deniedPermissions.toArray(permissions);

                        if (getParentFragment() != null) {
                            getParentFragment().requestPermissions(permissions, requestCode);
                        } else {
                            requestPermissions(permissions, requestCode);
                        }
                    }
                }
            });
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Passes this fragment along so the receiver can reach its activity and call
            // shouldShowRequestPermissionRationale.
            if (callback != null) {
                callback.onPermissionsResult(this, requestCode, permissions, grantResults);
            }
        }

        private void showRationaleDialog(Context context, String message, DialogInterface.OnClickListener listener) {
            // A new dialog is built only when none is showing, so quick repeated requests do not
            // stack dialogs. Cancel just closes the dialog and sends no request.
            if (rationaleDialog == null || !rationaleDialog.isShowing()) {
                rationaleDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setMessage(message)
                        .setPositiveButton(R.string.xm_sdk_btn_ok, listener)
                        .setNegativeButton(R.string.xm_sdk_btn_cancel, null)
                        .create();
                DialogUtils.show(rationaleDialog, context);
            }
        }
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Throws for a null or empty name. Otherwise it compares the Context check for this process's
     * pid and uid with PERMISSION_GRANTED.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasRecordAudioPermission(final Context context) {
        return hasPermission(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasReadExternalStoragePermission(final Context context) {
        return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A null or empty array counts as not granted, so a request whose interaction was cancelled
     * (empty results) is treated as a denial.
     */
    public static boolean allPermissionsGranted(int[] grantResults) {
        boolean all = true;
        if (grantResults == null || grantResults.length == 0) {
            all = false;
        } else {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    all = false;
                    break;
                }
            }
        }
        return all;
    }

    /**
     * 简单的权限判断和请求 API. 当所有参数指定的权限都已经被授权则直接执行 whenGranted 回调, 否则执行 runWhileDenied 回调.
     */
    public static void runIfPermissionsGranted(Context context, String[] permissions, Runnable whenGranted, PermissionDeniedRunnable runWhileDenied) {
        // If any argument is missing, the method returns silently and runs neither callback.
        if (permissions == null || permissions.length == 0 || whenGranted == null || runWhileDenied == null) {
            return;
        }

        // Before Android M, permissions are granted at install time, so whenGranted runs without
        // any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the denied permissions are collected. For example, with [CAMERA, RECORD_AUDIO]
            // and only CAMERA granted, runWhileDenied receives [RECORD_AUDIO].
            ArrayList<String> checkedPermissions = new ArrayList<>();
            for (String p : permissions) {
                if (context.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    checkedPermissions.add(p);
                }
            }

            if (checkedPermissions.isEmpty()) {
                whenGranted.run();
            } else {
                runWhileDenied.setDeniedPermissions(checkedPermissions);
                runWhileDenied.run();
            }
        } else {
            whenGranted.run();
        }
    }

    /**
     * Reuses the tagged fragment or adds a new one, installs the callback, and starts the request
     * with the activity as the dialog context.
     */
    public static void requestPermissionsWithFragment(Activity activity, int requestCode, String[] permissions, String rationale, PermissionCallback callback) {
        if (activity == null) return;

        FragmentManager fragmentManager = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fragmentManager.findFragmentByTag(PERMISSION_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();

            // 同步提交, 使 fragment 立即可用
            fragmentManager.beginTransaction().add(fragment, PERMISSION_FRAGMENT_TAG).commitAllowingStateLoss();
            // Runs the pending add right away, so the fragment is attached to the activity before
            // it shows dialogs or requests permissions.
            fragmentManager.executePendingTransactions();
        }
        // Assigned after the fragment lookup, so even a reused fragment reports to this call's
        // callback.
        fragment.callback = callback;
        fragment.requestPermissionsWithRationale(activity, requestCode, permissions, rationale);
    }

    /**
     * Does nothing when there is no top activity, and it also returns without calling the handler
     * when every permission is already granted.
     */
    public static void requestPermissionsForResult(@NonNull final String[] permissions, String rationale, final PermissionResultHandler handler) {
        Activity activity = ActivityLifecycleMonitor.getInstance().getTopActivity();
        if (activity != null) {
            // 所有权限都已授权, 直接返回
            boolean notAllGranted = false;
            for (String p : permissions) {
                if (!hasPermission(activity, p)) {
                    notAllGranted = true;
                    break;
                }
            }
            if (!notAllGranted) {
                Logger.info("PermissionUtils", "requestPermissionsForResult::all permission is granted.");
                return;
            }

            // 有未授权权限, 请求授权
            requestPermissionsWithFragment(ActivityLifecycleMonitor.getInstance().getTopActivity(),
                    REQUEST_CODE_PERMISSION,
                    permissions,
                    rationale,
                    new PermissionCallback() {
                        // Reached only if everything becomes granted during the fragment's own
                        // check.
                        @Override
                        public void onAllGranted() {
                            if (handler != null) {
                                // Builds an all-GRANTED array the same length as the requested
                                // permissions, so the handler sees the same shape a system result
                                // would have.
                                int[] grantResults = new int[permissions.length];
                                for (int i = 0; i < grantResults.length; i++) {
                                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                                }
                                handler.handlePermissionResult(permissions, grantResults);
                            }
                        }

                        @Override
                        public void onPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
                            // Results that arrive on the shared fragment with a different request
                            // code belong to another caller and are skipped.
                            if (requestCode != REQUEST_CODE_PERMISSION) return;

                            // handler 为空或返回 false 时, 继续执行默认逻辑
                            boolean handled = handler != null && handler.handlePermissionResult(permissions, grantResults);
                            // The default handling below runs only when the handler is null or
                            // returns false.
                            if (!handled) {
                                Activity activity = fragment.getActivity();
                                // The fallback reacts only to denials, and only while the activity
                                // can still show UI.
                                if (!allPermissionsGranted(grantResults) && ActivityUtils.isActivityAlive(activity)) {
                                    // 默认处理：
                                    // 如果已经弹出系统授权弹窗，弹 Toast 提示；如果未弹系统授权弹窗，弹窗引导用户手动开启权限
                                    // 寻找第一项未授权权限
                                    int index = -1;
                                    // Finds the first denied entry. For example, [GRANTED, DENIED,
                                    // DENIED] gives index 1, and only that permission is named to
                                    // the user.
                                    for (int i = 0; i < grantResults.length; i++) {
                                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    // An empty result array (cancelled interaction) leaves index
                                    // at -1, so the method ends here without any message.
                                    if (index < 0) {
                                        return;
                                    }
                                    PackageManager pm = activity.getPackageManager();
                                    // A label from the app's own strings comes first. Only
                                    // WRITE_EXTERNAL_STORAGE has one, so other permissions fall
                                    // through to the system label.
                                    String result = getPermissionLabel(activity, permissions[index]);
                                    if (TextUtils.isEmpty(result)) {
                                        // fall back to system label
                                        try {
                                            // Reads the platform label and description for the
                                            // permission. If the name is unknown, the error is
                                            // logged and result keeps its previous value.
                                            PermissionInfo info = pm.getPermissionInfo(permissions[index], PackageManager.GET_META_DATA);
                                            result = "" + info.loadLabel(pm) + "||" + info.loadDescription(pm) + "]";
                                        } catch (PackageManager.NameNotFoundException e) {
                                            Logger.error("PermissionUtils", e, "requestPermissionsForResult:: get permission info failed");
                                        }
                                    }
                                    // Makes the string-format argument non-null for the dialog or
                                    // toast below.
                                    if (result == null) {
                                        result = "";
                                    }

                                    // After a denial, a false rationale flag means the system will
                                    // not prompt again, so the user is sent to settings. Otherwise
                                    // a failure toast is enough, and the toast is also the only
                                    // path below M.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                            && !fragment.shouldShowRequestPermissionRationale(permissions[index])) {
                                        // 被拒绝且勾选了不再提醒,展示默认对话框
                                        showGoToSettingsDialog(activity, result);
                                    } else {
                                        ToastUtils.show(activity, activity.getString(R.string.xm_sdk_permission_request_failed, result));
                                    }
                                }
                            }
                        }
                    });
        } else {
            Logger.warn("PermissionUtils", "requestPermissionsForResult::top activity is null.");
        }
    }

    /**
     * Shows a dialog built from the permission label. Its positive button opens this app's details
     * page in system settings.
     */
    private static void showGoToSettingsDialog(final Context context, CharSequence label) {
        String message = context.getString(R.string.xm_sdk_permission_rationale, label);
        DialogUtils.show(new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(message)
                .setPositiveButton(R.string.xm_sdk_btn_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (context != null) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A "package" URI with the app's package name tells the settings
                            // screen which app to show.
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.xm_sdk_btn_cancel, null)
                .create());
    }

    /**
     * Maps a permission name to a custom label and returns null when there is none, which tells
     * the caller to use the system label.
     */
    private static String getPermissionLabel(Context context, String permission) {
        String label = null;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                label = context.getString(R.string.xm_sdk_permission_label_storage);
                break;
        }
        return label;
    }
}
