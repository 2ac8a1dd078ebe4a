package com.dianping.bridge.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dianping.bridge.helper.NativeJsDispatcher;
import com.dianping.bridge.jshost.BridgeJsHost;

/**
 * The invisible screen a Picasso page's UI call (choose image, share ...) runs on: it runs the
 * parked call with itself as the host's screen, hands it the results of the screens it starts,
 * and closes when the call needs it no more.
 */
public class CNBActivity extends Activity {

    private boolean mWaiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BridgeJsHost host = NativeJsDispatcher.getInstance().getHost();
        if (host != null) {
            host.setContext(this);
            NativeJsDispatcher.getInstance().retry();
        }
        if (!mWaiting) {
            finish();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        mWaiting = true;
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BridgeJsHost host = NativeJsDispatcher.getInstance().getHost();
        if (host != null) {
            host.dispatchActivityResult(requestCode, resultCode, data);
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
