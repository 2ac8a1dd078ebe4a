/*
 * Receives WeChat SDK callbacks and turns them into app actions. onCreate and onNewIntent both
 * pass the intent to IWXAPI.handleIntent, which calls back onReq or onResp here; an intent the SDK
 * does not handle just closes the activity. A request showing an app-extension message toasts its
 * extInfo, and any other request opens the splash screen. A response sets a flag in the "wxresp"
 * preferences and is rebroadcast inside the app as "weixinshare", carrying the result code and,
 * for login responses, the auth code.
 */
package com.calmeren.mtzp.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.calmeren.mtzp.activity.SplashScreenActivity;
import com.calmeren.mtzp.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private IWXAPI wxApi;
    /**
     * Key of the boolean in the "wxresp" preferences; onResp only ever writes true to it.
     */
    private final String wxEntryRespKey = "wx_entry_resp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent rather than the one that created
        // the activity.
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        try {
            // A request of another type, or a message whose media object is not a
            // WXAppExtendObject, throws ClassCastException here, and the catch routes the user to
            // the splash screen.
            handleShowMessage((ShowMessageFromWX.Req) baseReq);
        } catch (Exception e) {
            startSplashScreen();
        }
    }

    private void startSplashScreen() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        startActivity(intent);
        finish();
    }

    private void handleShowMessage(ShowMessageFromWX.Req wxReq) {
        WXAppExtendObject obj = (WXAppExtendObject) wxReq.message.mediaObject;
        ToastUtils.showToast(this, obj.extInfo);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent();
        intent.setAction("weixinshare");
        intent.setPackage(getPackageName());
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            intent.putExtra("code", authResp.code);
        }
        intent.putExtra("result", resp.errCode);

        SharedPreferences sharedPreferences = getSharedPreferences("wxresp", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(wxEntryRespKey, true);
        editor.apply();

        sendBroadcast(intent);
        finish();
    }
}
