/*
 * Shows whether the account is linked to WeChat (weixin) and QQ (tencent), and lets the user link
 * or unlink each one. The BindInfo passed in the intent is the screen's only state, and every
 * method reads or edits it. Tapping an unbound platform starts the OAuth plugin's intent;
 * onActivityResult parses the result and submits it through bindRequest. Tapping a bound platform
 * opens a confirm dialog whose positive button submits unbindRequest. Both success callbacks patch
 * bindInfo in place and redraw through refreshBindStatus, with no new status fetch. The requests
 * are wired once in onCreate and read unbindType and oauthResult only when submitted, so those
 * fields must be set before each submit.
 */
package com.meituan.passport.addifun.security;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.passport.PassportActivity;
import com.meituan.passport.ServiceManager;
import com.meituan.passport.addifun.R;
import com.meituan.passport.clickaction.ParamEncoder;
import com.meituan.passport.converter.RequestCallback;
import com.meituan.passport.dialogs.ProgressDialogFragment;
import com.meituan.passport.pojo.BindInfo;
import com.meituan.passport.pojo.BindStatus;
import com.meituan.passport.pojo.OAuthResult;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.request.ActionRequest;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.service.LoginType;
import com.meituan.passport.service.ServiceRequest;
import com.meituan.passport.utils.SnackbarUtils;

public class BindOauthActivity extends PassportActivity implements View.OnClickListener {
    /**
     * Binding state for both platforms, taken from the "bind_info" intent extra; onCreate finishes
     * the activity when it is absent, and the rest of the class assumes it is non-null.
     */
    private BindInfo bindInfo;
    private ImageView wechatIcon;
    private TextView wechatStatusText;
    private TextView qqStatusText;
    private ImageView qqIcon;

    /**
     * Created once in onCreate and reused for every bind or unbind; the request bodies of both
     * read unbindType and oauthResult at submit time.
     */
    private ServiceRequest<ActionRequest<String>, Result> unbindRequest;
    private ServiceRequest<ActionRequest<OAuthResult>, BindStatus> bindRequest;
    private RequestCallback<BindStatus> bindCallback = this::onBindSuccess;
    private RequestCallback<Result> unbindCallback = this::onUnbindSuccess;
    /**
     * Set in onClick only when the tapped platform is already bound, so onUnbindSuccess can rely
     * on the matching bindInfo entry being non-null.
     */
    private String unbindType;
    /**
     * Parsed from the OAuth activity's result just before bindRequest is submitted; onBindSuccess
     * reads its type to pick which entry to update.
     */
    private OAuthResult oauthResult;

    /**
     * Runs when the bind request succeeds. If the platform had no entry yet, the response object
     * itself becomes the entry; either way isBinded is forced to 1 and the nickname copied. For
     * example, a null tencent entry plus a response with nickName "a" leaves bindInfo.tencent as
     * that response with isBinded 1. A type other than tencent or weixin changes nothing but still
     * redraws.
     */
    void onBindSuccess(BindStatus result) {
        ProgressDialogFragment.dismissProgress(getSupportFragmentManager());
        SnackbarUtils.make(qqIcon, R.string.passport_bind_toast_success).show();
        if (TextUtils.equals(oauthResult.type, "tencent")) {
            if (bindInfo.tencent == null) {
                bindInfo.tencent = result;
            }
            bindInfo.tencent.isBinded = 1;
            bindInfo.tencent.nickName = result.nickName;
        } else if (TextUtils.equals(oauthResult.type, "weixin")) {
            if (bindInfo.weixin == null) {
                bindInfo.weixin = result;
            }
            bindInfo.weixin.isBinded = 1;
            bindInfo.weixin.nickName = result.nickName;
        }
        refreshBindStatus(bindInfo);
    }

    /**
     * Needs no null check on the entry because unbindType is only set when that entry exists and
     * is bound; only isBinded is cleared, so the stored nickname stays but getBindStatusText
     * ignores it once unbound.
     */
    void onUnbindSuccess(Result result) {
        SnackbarUtils.make(qqIcon, R.string.passport_unbind_finish).show();
        if (TextUtils.equals(unbindType, "tencent")) {
            bindInfo.tencent.isBinded = 0;
        } else if (TextUtils.equals(unbindType, "weixin")) {
            bindInfo.weixin.isBinded = 0;
        }
        refreshBindStatus(bindInfo);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passport_activity_bind_oauth);
        bindInfo = (BindInfo) getIntent().getSerializableExtra("bind_info");
        // Without bind info there is nothing to show, so the screen closes and the requests and
        // views are never set up.
        if (bindInfo == null) {
            finish();
        } else {
            unbindRequest = ServiceManager.getInstance().getService(LoginType.TYPE_UNBIND_OAUTH);
            unbindRequest.setActivity(this);
            // Passes a method reference rather than the value, which is still null here; the
            // request reads whatever unbindType holds when it is submitted.
            unbindRequest.setRequest(new ActionRequest<String>(ParamEncoder.of(this::getUnbindType)));
            unbindRequest.setCallback(unbindCallback);
            bindRequest = ServiceManager.getInstance().getService(LoginType.TYPE_BIND_OAUTH);
            bindRequest.setActivity(this);
            bindRequest.setCallback(bindCallback);
            // The same deferred read for the OAuth result, which exists only after
            // onActivityResult.
            bindRequest.setRequest(new ActionRequest<OAuthResult>(ParamEncoder.of(this::getOauthResult)));
            initViews();

        }

    }

    String getUnbindType() {
        return unbindType;
    }

    OAuthResult getOauthResult() {
        return oauthResult;
    }

    private void initViews() {
        wechatStatusText = (TextView) findViewById(R.id.bind_wechat_status);
        qqStatusText = (TextView) findViewById(R.id.bind_qq_status);
        wechatIcon = (ImageView) findViewById(R.id.bind_wechat_icon);
        qqIcon = (ImageView) findViewById(R.id.bind_qq_icon);

        findViewById(R.id.passport_bind_wechat).setOnClickListener(this);
        findViewById(R.id.bind_qq).setOnClickListener(this);
        // Must run after the view lookups above, since refreshBindStatus writes to those views.
        refreshBindStatus(bindInfo);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.passport_actionbar_back);
        }

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each icon uses the enabled drawable only when the entry exists and isBinded equals 1; a null
     * entry or any other value gets the disabled drawable.
     */
    private void refreshBindStatus(BindInfo bindInfo) {
        if (bindInfo.weixin != null && bindInfo.weixin.isBinded == 1) {
            wechatIcon.setImageResource(R.drawable.passport_ic_wechat);
        } else {
            wechatIcon.setImageResource(R.drawable.passport_ic_wechat_disabled);
        }
        wechatStatusText.setText(getBindStatusText(bindInfo.weixin));
        if (bindInfo.tencent != null && bindInfo.tencent.isBinded == 1) {
            qqIcon.setImageResource(R.drawable.passport_ic_qq);
        } else {
            qqIcon.setImageResource(R.drawable.passport_ic_qq_disabled);
        }
        qqStatusText.setText(getBindStatusText(bindInfo.tencent));
    }

    /**
     * Three outcomes: null or unbound gives the unbound label, bound with an empty nickname gives
     * the generic bound label, and bound with a nickname shows the nickname itself.
     */
    private String getBindStatusText(BindStatus status) {
        return status == null || !status.isBinded() ? getString(R.string.passport_bind_oauth_unbind) : TextUtils
                .isEmpty(status.nickName) ? getString(R.string.passport_bind_oauth_binded) : status.nickName;
    }

    @Override
    public void onClick(View v) {

        // Any view other than the QQ row is treated as WeChat, which matches the two listeners
        // registered in initViews.
        boolean binded = false;
        String platform;
        if (v.getId() == R.id.bind_qq) {
            platform = "tencent";
            if (bindInfo.tencent != null && bindInfo.tencent.isBinded == 1) {
                binded = true;
                unbindType = "tencent";
            }
        } else {
            platform = "weixin";
            if (bindInfo.weixin != null && bindInfo.weixin.isBinded == 1) {
                binded = true;
                unbindType = "weixin";
            }
        }
        if (binded) {
            showUnbindDialog();
        } else {
            // A null intent from the plugin means nothing is started and the tap has no effect.
            Intent intent = PassportPlugins.getInstance().getOAuthPlugin().getOAuthIntent(platform);
            if (intent != null) {
                startActivityForResult(intent, 0);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the one used in onClick; other result codes are ignored, and a
        // null parse result submits nothing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            oauthResult = PassportPlugins.getInstance().getOAuthPlugin().parseOAuthResult(data);
            if (oauthResult != null) {
                bindRequest.submit();
            }
        } else if (requestCode == 0 && resultCode == RESULT_CANCELED) {
            // On cancel the plugin may supply a message; an empty one shows no snackbar.
            String error = PassportPlugins.getInstance().getOAuthPlugin().getErrorMessage(data);
            if (!TextUtils.isEmpty(error)) {
                SnackbarUtils.make(getWindow().getDecorView().findViewById(android.R.id.content), error).show();
            }
        }

    }

    /**
     * Returns an empty string for any type other than tencent or weixin, and that string then
     * fills the dialog message.
     */
    private String getPlatformName(String type) {
        String title = "";
        if (TextUtils.equals(type, "tencent")) {
            title = getString(R.string.passport_bind_oauth_qq);
        } else if (TextUtils.equals(type, "weixin")) {
            title = getString(R.string.passport_bind_oauth_wechat);
        }
        return title;
    }

    private void showUnbindDialog() {
        AlertDialog dialog = new AlertDialog.Builder(BindOauthActivity.this).create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage(getString(R.string.passport_unbind_account, getPlatformName(unbindType)));
        // -1 and -2 are the positive and negative button slots of DialogInterface; only the
        // positive one sends the unbind request.
        dialog.setButton(-1, getString(R.string.passport_unbind_confirm),
            this::onUnbindConfirmed);
        dialog.setButton(-2, getString(R.string.passport_unbind_cancel),
            (dialogInterface, which) -> dialogInterface.dismiss());
        dialog.show();
    }

    void onUnbindConfirmed(DialogInterface dialog, int which) {
        unbindRequest.submit();
    }

}
