/*
 * Watches the SMS inbox for a six-digit code once READ_SMS is granted, and posts each code it
 * finds to the given Handler. checkPermission either starts the watch or asks the requester for
 * the permission, and the permission result must be passed to onPermissionsResult so the watch
 * starts after a grant. The observer's callbacks run on the handler's thread. release unregisters
 * the observer and drops the activity, after which reading can't start again.
 */
package com.meituan.passport.listener;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the SMS code as it arrives, once the user lets the app read SMS: the code of the newest
 * message goes to the handler as message 291 (obj = the code).
 */
public class PermissionListener {
    public static final int REQUEST_SMS_PERMISSION = 1001;
    private static final int MESSAGE_SMS_CODE = 291;
    private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
    /**
     * Matches exactly six digits that have no digit on either side: in "code 123456, ref 9876543"
     * it finds 123456 and skips the seven-digit run.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{6})(?!\\d)");

    public interface PermissionRequester {
        void request(int requestCode);
    }

    private Activity activity;
    private final Handler handler;
    private ContentObserver observer;

    public PermissionListener(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * True when SMS may be read (reading starts); otherwise the requester asks for it.
     */
    public boolean checkPermission(PermissionRequester requester) {
        // A null activity, as after release, counts as not granted and leads to a permission
        // request.
        if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_SMS)
                == PackageManager.PERMISSION_GRANTED) {
            startReading();
            return true;
        }
        requester.request(REQUEST_SMS_PERMISSION);
        return false;
    }

    public void onPermissionsResult(int requestCode, int[] grantResults) {
        // Only the first grant result is read; an empty array, as from a cancelled request, starts
        // nothing.
        if (requestCode == REQUEST_SMS_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startReading();
        }
    }

    private void startReading() {
        // The guard keeps a repeated check or grant from registering a second observer, which
        // would post each code twice.
        if (observer != null || activity == null) {
            return;
        }
        // ContentObserver delivers onChange on the given handler's thread, so the inbox query
        // below runs there.
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                String code = readNewestCode();
                if (code != null) {
                    handler.obtainMessage(MESSAGE_SMS_CODE, code).sendToTarget();
                }
            }
        };
        // Passing true also reports changes under the inbox URI, such as the URI of a single new
        // message.
        activity.getContentResolver().registerContentObserver(SMS_INBOX, true, observer);
    }

    private String readNewestCode() {
        if (activity == null) {
            return null;
        }
        // Sorting by date descending makes the first row the newest message; only that body is
        // read, so a code in an older message is never found.
        try (Cursor cursor = activity.getContentResolver().query(SMS_INBOX, new String[]{"body"}, null, null, "date desc")) {
            if (cursor != null && cursor.moveToFirst()) {
                // A null body makes the matcher throw; that, like any failure of the query, ends
                // in the catch and gives null.
                Matcher matcher = CODE.matcher(cursor.getString(0));
                return matcher.find() ? matcher.group(1) : null;
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    public void release() {
        if (observer != null && activity != null) {
            activity.getContentResolver().unregisterContentObserver(observer);
        }
        observer = null;
        // Dropping the activity releases the reference to it and makes later reads and
        // registrations do nothing.
        activity = null;
    }
}
