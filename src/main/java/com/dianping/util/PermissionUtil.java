/*
 * requestPermissions answers at once when nothing is missing. Otherwise it stores the Request in a
 * keyed table and starts RequestActivity with the key. The activity takes the Request out,
 * optionally shows the rationale, asks the system, and finishes through Request.deliver. The
 * table, guarded by its own lock, is what links the caller to the activity, and take removes the
 * entry, so each key is served at most once.
 */
package com.dianping.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request from any context. Granted permissions are answered at once; the rest
 * are asked through {@link RequestActivity}, which first shows the rationale of each permission
 * the user refused before. The callback gets the results of all requested permissions, in order.
 */
public class PermissionUtil {

    /**
     * requestCode and permissions are passed back exactly as given, and grantResults holds one
     * result for each permission at the same index, duplicates included.
     */
    public interface PermissionCallback {
        void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Created lazily; RequestActivity reaches this same instance through getInstance to find its
     * request.
     */
    private static PermissionUtil instance;

    /**
     * Pending requests by key, held from requestPermissions until RequestActivity takes them;
     * every access synchronizes on the array itself.
     */
    private final SparseArray<Request> requests = new SparseArray<>();
    /**
     * Keys are pre-incremented, so the first key is 1, and 0, the activity's default for a missing
     * extra, never names a request.
     */
    private int nextKey;

    public static synchronized PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions(Context context, int requestCode, String[] permissions, String[] rationales,
                                   PermissionCallback callback) {
        Request request = new Request(requestCode, permissions, rationales, callback);
        // When nothing is missing, the callback runs right away on the calling thread with all
        // results granted, and no activity is started.
        if (request.missing(context).length == 0) {
            request.deliver(context, null, null);
            return;
        }
        int key;
        synchronized (requests) {
            key = ++nextKey;
            requests.put(key, request);
        }
        Intent intent = new Intent(context, RequestActivity.class).putExtra(RequestActivity.EXTRA_KEY, key);
        // Starting an activity from a context that is not an activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Reading also removes the entry, so a second lookup with the same key, for example from a
     * recreated activity, gets null.
     */
    private Request take(int key) {
        synchronized (requests) {
            Request request = requests.get(key);
            requests.remove(key);
            return request;
        }
    }

    private static class Request {
        final int requestCode;
        final String[] permissions;
        final String[] rationales;
        final PermissionCallback callback;

        Request(int requestCode, String[] permissions, String[] rationales, PermissionCallback callback) {
            this.requestCode = requestCode;
            this.permissions = permissions;
            this.rationales = rationales;
            this.callback = callback;
        }

        /**
         * Lists the permissions not granted yet, in request order, each only once even if it was
         * requested twice; this is what the system is asked for.
         */
        String[] missing(Context context) {
            List<String> list = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermission(context, permission) && !list.contains(permission)) {
                    list.add(permission);
                }
            }
            return list.toArray(new String[0]);
        }

        /** Results answered by the system win; the others are read from the context. */
        void deliver(Context context, String[] asked, int[] answers) {
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = hasPermission(context, permissions[i])
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                // A system answer replaces the checked state, and if a permission appears twice in
                // asked, the last answer wins. The length check on answers handles an answers
                // array that is shorter than asked. Example: for permissions {CAMERA, CAMERA,
                // LOCATION}, asked {CAMERA} and answers {DENIED}, the results are {DENIED, DENIED,
                // LOCATION's checked state}.
                for (int j = 0; asked != null && j < asked.length && j < answers.length; j++) {
                    if (asked[j].equals(permissions[i])) {
                        results[i] = answers[j];
                    }
                }
            }
            // A null callback is allowed; the results are then dropped.
            if (callback != null) {
                callback.onPermissionCheckCallback(requestCode, permissions, results);
            }
        }
    }

    /** Transparent screen that asks the system for the missing permissions of one request. */
    public static class RequestActivity extends Activity {
        static final String EXTRA_KEY = "permission_request_key";

        /**
         * The request this screen serves; finishWith sets it to null before delivering, so a
         * request is never delivered twice.
         */
        private Request request;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A key of 0, or a key that was already taken, gives null; the screen then closes
            // without any callback.
            request = getInstance().take(getIntent().getIntExtra(EXTRA_KEY, 0));
            if (request == null) {
                finish();
                return;
            }
            // The permissions are checked again here, because they may have been granted after the
            // request was made.
            final String[] missing = request.missing(this);
            if (missing.length == 0) {
                finishWith(null, null);
                return;
            }
            StringBuilder rationale = new StringBuilder();
            // Rationales pair with permissions by index and may be null or shorter than
            // permissions. Only texts for permissions the system says to explain are kept; empty
            // and repeated texts are skipped, and the rest are joined one per line.
            for (int i = 0; i < request.permissions.length; i++) {
                String text = request.rationales != null && i < request.rationales.length ? request.rationales[i] : null;
                if (!TextUtils.isEmpty(text) && rationale.indexOf(text) < 0
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, request.permissions[i])) {
                    rationale.append(rationale.length() > 0 ? "\n" : "").append(text);
                }
            }
            // With no rationale to show, the system is asked at once; request code 1 is only used
            // inside this activity.
            if (rationale.length() == 0) {
                ActivityCompat.requestPermissions(this, missing, 1);
                return;
            }
            // The dialog cannot be cancelled, so the user has to choose; the negative button
            // delivers the current state without asking the system.
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(RequestActivity.this, missing, 1);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWith(null, null);
                        }
                    })
                    .show();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The system's answers cover only the missing permissions, and deliver merges them
            // with the checked state of the rest.
            finishWith(permissions, grantResults);
        }

        private void finishWith(String[] asked, int[] answers) {
            finish();
            if (request != null) {
                // Clearing the field before deliver turns any later finishWith call into a no-op.
                Request done = request;
                request = null;
                done.deliver(this, asked, answers);
            }
        }
    }
}
