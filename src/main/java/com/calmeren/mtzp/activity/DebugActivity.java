/*
 * Runs an in-app debug panel that shows the version, the device uuid and the login state. Its
 * buttons log in or out, query the login state, open a Picasso bundle, enable network mocking,
 * attach the network debug window, request or check updates, jump to the guide, or open a typed
 * web URL or raw scheme. onCreate must build the views before registering the login listener,
 * because the listener's callbacks write to loginStateView, which initViews assigns.
 */
package com.calmeren.mtzp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dianping.nvnetwork.MockManager;
import com.dianping.nvnetwork.debug.FloatingWindowManager;
import com.dianping.update.UpdateDialogs;
import com.dianping.update.model.DownloadState;
import com.calmeren.mtzp.R;
import com.calmeren.mtzp.base.DoubleBackExitActivity;
import com.calmeren.mtzp.init.PassportInitializer;
import com.calmeren.mtzp.service.passport.LoginManager;
import com.calmeren.mtzp.service.update.UpdateManager;
import com.calmeren.mtzp.utils.DeviceInfo;
import com.calmeren.mtzp.utils.ToastUtils;

/**
 * apk内调试页面
 *
 */
public class DebugActivity extends DoubleBackExitActivity {

    /**
     * Assigned in initViews and updated by both the initial login check and the login listener
     * callbacks.
     */
    private TextView loginStateView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);

        // Must precede registerLoginListener so loginStateView is non-null when a callback fires.
        initViews();

        registerLoginListener();
    }

    private void registerLoginListener() {
        // Passport UI setup is invoked before the listener is added.
        PassportInitializer.initPassportUi();
        LoginManager.getInstance().addListener(new LoginManager.LoginListener() {
            // onLogin and onUpdate mark the label as logged in; onCancel and onLogout mark it as
            // logged out, each with its own toast.
            @Override
            public void onLogin() {
                ToastUtils.showToast(DebugActivity.this,"登录成功");
                loginStateView.setText("已登录");
            }

            @Override
            public void onCancel() {
                ToastUtils.showToast(DebugActivity.this,"登录失败");
                loginStateView.setText("未登录");
            }

            @Override
            public void onLogout() {
                ToastUtils.showToast(DebugActivity.this,"登出");
                loginStateView.setText("未登录");
            }

            @Override
            public void onUpdate() {
                ToastUtils.showToast(DebugActivity.this,"更新成功");
                loginStateView.setText("已登录");
            }
        });
    }

    /**
     * Wires every control; the login label is set once here and afterwards changes only through
     * the listener.
     */
    private void initViews() {
        ((TextView)findViewById(R.id.version)).setText("4.3.1-22");

        ((TextView)findViewById(R.id.uuid)).setText("uuid:"+DeviceInfo.getUuid());

        loginStateView =((TextView)findViewById(R.id.login_state));

        // Reads the current state once at startup so the label is correct before any callback
        // arrives.
        if (LoginManager.getInstance().isLoggedIn(this)) {
            loginStateView.setText("已登录");
        } else {
            loginStateView.setText("未登录");
        }

        ((Button) findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().login(DebugActivity.this);
            }
        });

        ((Button) findViewById(R.id.is_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLoggedIn = LoginManager.getInstance().isLoggedIn(DebugActivity.this);
                ToastUtils.showToast(DebugActivity.this, "是否登陆：" + isLoggedIn);
            }
        });

        ((Button) findViewById(R.id.logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "logout succeeded" toast appears right after the call, whether or not the
                // listener's onLogout toast also fires.
                LoginManager.getInstance().logout(DebugActivity.this);
                ToastUtils.showToast(DebugActivity.this,"登出成功");
            }
        });

        ((Button) findViewById(R.id.start_picasso)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "imantou://i-mantou.meituan.com/picassobox?notitlebar=true&picassoid=MTZP-Picasso/MTGate-bundle.js"));
                startActivity(intent);

            }
        });

        ((Button) findViewById(R.id.mock)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mocking is switched on globally first, then the mock registration URL is sent;
                // the callback reports the outcome as a toast.
                MockManager.getInstance().setMockEnabled(true);

                String url = "https://appmock.example/mw/register?_=0__0&uid=demo-user";
                MockManager.getInstance().register(url, new MockManager.Callback(){


                    @Override
                    public void onSuccess() {
                        ToastUtils.showToast(DebugActivity.this,"mock success");
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.showToast(DebugActivity.this,"mock failed:"+msg);
                    }
                });
            }
        });

        ((Button) findViewById(R.id.shark_debug)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Attaches the network library's floating debug window to this activity.
                FloatingWindowManager.attach(DebugActivity.this);
            }
        });

        ((Button) findViewById(R.id.get_apk_info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the app's own UpdateManager; checkUpdate below reads state from the
                // library's core UpdateManager, hence its fully qualified name.
                UpdateManager.getInstance().requestUpdate();
            }
        });

        //checkUpdate
        ((Button) findViewById(R.id.check_update)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });


        ((Button) findViewById(R.id.goto_guide)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               gotoGuide();
            }
        });
        // Declared as fields near the end of the class; both inputs are assigned here, before
        // their click handlers can run.
        urlInput = (EditText) findViewById(R.id.url);
        ((Button) findViewById(R.id.goto_url)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlInput.getText().toString();
                if(!TextUtils.isEmpty(url)){
                    if(!url.startsWith("http")){
                        ToastUtils.showToast(DebugActivity.this,"url 格式错误（未包含http or https）");
                    }else {
                        // Encoded so that a query in the typed URL stays inside the route's url
                        // parameter.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "imantou://i-mantou.meituan.com/gotoknb?url=" + Uri.encode(url)));
                        startActivity(intent);
                    }
                }
            }
        });

        schemeInput = (EditText) findViewById(R.id.scheme);

        ((Button) findViewById(R.id.goto_scheme)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = schemeInput.getText().toString();
                // The text is parsed as is with no validation; if no app handles the resulting
                // URI, startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the guide route and closes the debug panel.
     */
    private void gotoGuide(){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "imantou://i-mantou.meituan.com/guide")));
        finish();
    }

    private void checkUpdate(){
        //检查是否有更新
        DownloadState state = com.dianping.update.core.UpdateManager.getInstance().getUpdateState();
        // DOWNLOAD_SUCCESS offers installation; TO_UPDATE shows the update dialog; UPDATED shows
        // it only if the library reports an available update and otherwise toasts that the app is
        // current; any other state does nothing.
        switch (state.getStatus()){
            case DOWNLOAD_SUCCESS:
                com.dianping.update.core.UpdateManager.getInstance().checkInstall(DebugActivity.this);
                break;
            case TO_UPDATE:
                UpdateDialogs.showUpdate(DebugActivity.this, true);
                break;
            case UPDATED:
                if (com.dianping.update.core.UpdateManager.getInstance().isUpdateAvailable()) {
                    UpdateDialogs.showUpdate(DebugActivity.this, true);

                }else{
                    ToastUtils.showToast(DebugActivity.this, "您使用的已是最新版本");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Declared after the methods; set in initViews and read inside the goto_url and goto_scheme
     * click handlers.
     */
    private EditText urlInput;

    private EditText schemeInput;

}
