/*
 * Wraps the Picasso container with app-wide behavior shared across every open instance.
 * ZPApplication.picassoBoxCount counts live boxes: it goes up in onCreate and down in onDestroy.
 * The count decides whether a chat deep link is handed by broadcast to an existing box and whether
 * back triggers the press-twice-to-exit flow. Per process, the update check runs until its
 * callback fires and the Huawei push token is requested until it succeeds. Each instance also
 * registers a logout listener that syncs the push token and returns to MidwayActivity.
 */
package com.calmeren.mtzp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dianping.mtcontent.picasso.MTPicassoBoxActivity;
import com.dianping.update.UpdateDialogs;
import com.dianping.update.model.DownloadState;
import com.calmeren.mtzp.init.ZPApplication;
import com.calmeren.mtzp.service.passport.LoginManager;
import com.calmeren.mtzp.service.push.PushTokenReceiver;
import com.calmeren.mtzp.service.update.UpdateManager;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.meituan.android.common.statistics.Statistics;
import com.sankuai.meituan.android.ui.widget.ToastTip;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MTZPPicassoBoxActivity extends MTPicassoBoxActivity {

    /**
     * Static, so it is shared across all boxes; it is set only inside the completion callback, so
     * a box created before that callback fires starts another check.
     */
    private static boolean updateChecked = false;
    /**
     * True when the picassoid contains "NewUserResume"; onBackPressed then ignores back for this
     * instance.
     */
    private boolean newUserResume = false;
    private LoginManager.LoginListener loginListener;
    /**
     * Stays false after a failed request, so the next box created in this process tries again.
     */
    private static boolean huaweiPushRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Incremented before the checks below, so the count includes this box; a count above 1
        // means another box is still alive.
        ZPApplication.picassoBoxCount++;

        Intent intent = getIntent();

        if(intent!=null){
            Uri uri = intent.getData();
            if(uri!=null) {
                String picassoID = uri.getQueryParameter("picassoid");
                if(!TextUtils.isEmpty(picassoID)&&picassoID.contains("NewUserResume")){
                    newUserResume=true;
                }
                final String goChatUI = uri.getQueryParameter("gochatui");
                // For example, gochatui=1 with another box open (count 2) broadcasts
                // "mtzp-go-chat" and closes this one; as the only box (count 1) it stays and shows
                // its page.
                if (!TextUtils.isEmpty(goChatUI) && goChatUI.equals("1") && ZPApplication.picassoBoxCount>1) {
                    Intent intentSendout = new Intent("mtzp-go-chat");
                    sendBroadcast(intentSendout);
                    // finish() does not return, so the rest of onCreate still runs, including
                    // listener registration that onDestroy later undoes.
                    finish();
                }
                final String goChatUI2 = uri.getQueryParameter("gochatui2");
                if (!TextUtils.isEmpty(goChatUI2) && goChatUI2.equals("1") && ZPApplication.picassoBoxCount>1) {
                    try {
                        Intent intentSendout = new Intent("mtzp-go-chatUI");
                        JSONObject obj = new JSONObject();
                        // If chatID is absent, org.json's put with a null value leaves the key
                        // out, so "{}" is broadcast.
                        obj.put("chatID",uri.getQueryParameter("chatID"));
                        intentSendout.putExtra("info", obj.toString());
                        sendBroadcast(intentSendout);
                    } catch (JSONException ignored) {
                    }
                    finish();
                }
            }
        }

        if(!updateChecked){
            UpdateManager.getInstance().checkUpdate(new UpdateManager.UpdateCallback() {
                @Override
                public void onComplete() {

                    updateChecked=true;

                    // The dialog path is skipped whenever suppression is reported.
                    if(!UpdateManager.getInstance().shouldSuppressUpdate()){
                        checkUpdate();
                    }
                }
            });
        }

        // Kept in a field so onDestroy can remove this exact instance.
        loginListener = new LoginManager.LoginListener() {
            @Override
            public void onLogin() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onLogout() {
                PushTokenReceiver.syncPushToken(1);
                //跳转到中转页
                startActivity(new Intent(MTZPPicassoBoxActivity.this, MidwayActivity.class));
                // Every live box holds its own listener, so each box that receives onLogout opens
                // MidwayActivity and finishes.
                finish();
            }

            @Override
            public void onUpdate() {
            }
        };

        LoginManager.getInstance().addListener(loginListener);

        if (!huaweiPushRegistered) {
            int[] codes = com.dianping.huaweipush.HuaweiPushUtils.requestToken(this, false);
            // Only a non-empty result whose first code is 0 counts as success; any other result
            // leaves the flag false so a later box retries.
            if (codes.length > 0 && codes[0] == 0) {
                huaweiPushRegistered = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the same box logs the push_type again for the same
        // intent.
        trackPushType();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Static, so the exit window is shared by all boxes; the handler below clears it.
     */
    private static boolean exitPending = false;

    private static Handler exitHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Message 1 ends the two-second exit window; returning false leaves any further
            // default handling in place.
            if(msg.what == 1){
                exitPending = false;
            }
            return false;
        }
    });

    @Override
    public void onBackPressed() {
        // NewUserResume pages swallow back entirely.
        if(newUserResume){
            //不调用back
        }else{
            // Only the last box uses double-back: the first press sets the flag, shows a toast and
            // schedules a reset in 2000 ms; a second press inside that window calls super and then
            // ends the process. removeMessages restarts the window on each first press.
            if(ZPApplication.picassoBoxCount==1){
                if(exitPending){
                    super.onBackPressed();
                    System.exit(0);
                }else {
                    exitPending=true;
                    new ToastTip(this,"再按一次退出程序",-1).show();
                    exitHandler.removeMessages(1);
                    exitHandler.sendEmptyMessageDelayed(1,2000);
                }

            }else{
                // When other boxes remain, back behaves normally.
                super.onBackPressed();
            }
        }

    }


    /**
     * Unlike the debug panel, it passes false to showUpdate, counts a retry each time the dialog
     * is shown, and shows no toast when the app is current.
     */
    private void checkUpdate(){
        //检查是否有更新
        DownloadState state = com.dianping.update.core.UpdateManager.getInstance().getUpdateState();
        switch (state.getStatus()){
            case DOWNLOAD_SUCCESS:
                com.dianping.update.core.UpdateManager.getInstance().checkInstall(MTZPPicassoBoxActivity.this);
                break;
            case TO_UPDATE:
                UpdateDialogs.showUpdate(MTZPPicassoBoxActivity.this, false);
                UpdateManager.getInstance().increaseRetryCount();
                break;
            case UPDATED:
                if (com.dianping.update.core.UpdateManager.getInstance().isUpdateAvailable()) {
                    UpdateDialogs.showUpdate(MTZPPicassoBoxActivity.this, false);
                    UpdateManager.getInstance().increaseRetryCount();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logs the push_type query value with the same event and page ids used by the push entry
     * screens; nothing is logged when it is missing or empty.
     */
    private void trackPushType(){
        if(getIntent()!=null) {
            Uri uri = getIntent().getData();
            if (uri != null && uri.isHierarchical()) {
                String pushType = uri.getQueryParameter("push_type");
                if(!TextUtils.isEmpty(pushType)) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("pushType", pushType);
                    params.put("uid", DeviceInfo.getUserId());

                    Statistics.getChannel("mtzp").writeModelClick("mtzp", "b_mtzp_ialw0skn_mc", params, "c_mtzp_15l92e17");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the increment in onCreate and removes the listener this instance registered.
        ZPApplication.picassoBoxCount--;
        LoginManager.getInstance().removeListener(loginListener);
    }

}
