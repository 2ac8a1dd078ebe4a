/*
 * Asks the user for the two contact permissions, passes the answer to a waiting
 * OnGetContactPermissionListener, then closes. onCreate takes the listener key from the
 * REQUEST_CONTACTS extra, removes the matching listener from MTNB and then requests the
 * permissions. onRequestPermissionsResult reports whether PermissionUtils.verifyPermissions
 * accepts the grant results. If no listener is found, the request still runs but nobody is told
 * the outcome.
 */
package com.meituan.android.mtnb.system;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.meituan.android.mtnb.MTNB;

public class RequestPermissionActivity extends Activity {

    private static final int REQUEST_CONTACT_PERMISSION = 0x00;

    private OnGetContactPermissionListener listener;

    public static final String REQUEST_CONTACTS = "request_contacts_permission";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Object object = MTNB.getAndRemoveListenerObject(getIntent().getStringExtra(REQUEST_CONTACTS));
            if (object instanceof OnGetContactPermissionListener) {
                listener = (OnGetContactPermissionListener) object;
            }
        }
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_CONTACTS
                }, REQUEST_CONTACT_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored and leave the activity open.
        switch (requestCode) {
            case REQUEST_CONTACT_PERMISSION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    requestCallback(true);
                } else {
                    requestCallback(false);
                }
                // The activity closes only after the listener has run, whether access was granted
                // or denied.
                finish();
                break;
        }
    }

    private void requestCallback(boolean isGranted) {
        if (listener != null) {
            listener.onGetContactPermission(isGranted);
        }
    }
}
