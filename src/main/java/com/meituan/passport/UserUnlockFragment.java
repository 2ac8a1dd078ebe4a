/*
 * Dialog fragment that shows a web unlock page for the username in its arguments and reports the
 * outcome through an Rx observable. onCreate sets up the web container and a URL listener, and
 * onViewCreated loads the page. Each http or https navigation passes through handleRedirect. It
 * turns a success redirect into a token, and a cancel or unknown method into a UserLockException.
 * Cancelling the dialog also errors. The arguments must hold username and message.
 */
package com.meituan.passport;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.passport.dialogs.UserLockDialogFragment;
import com.sankuai.meituan.android.knb.KNBWebCompactFactory;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.listener.AbsOnWebClientListener;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class UserUnlockFragment extends DialogFragment {
    private KNBWebCompat webCompat;
    private KNBWebCompat.WebHandler webHandler;
    private String username;

    /**
     * A PublishSubject does not replay, so callers must subscribe through getResultObservable
     * before the page reports anything. Emissions after a terminal event are dropped.
     */
    private final rx.subjects.PublishSubject<String> resultSubject = rx.subjects.PublishSubject.create();
    /**
     * asObservable hides the subject, so subscribers can only listen and cannot emit.
     */
    private rx.Observable<String> resultObservable = resultSubject.asObservable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.PassportDialogFragment);

        webCompat = KNBWebCompactFactory.getKNBCompact(1);
        webCompat.onCreate(getActivity(), getArguments());
        webCompat.setCloseBtnDisable(false);
        webCompat.getWebSettings().visibleTitleBar();

        webHandler = webCompat.getWebHandler();

        username = getArguments().getString("username");

        webCompat.setOnWebViewClientListener(new AbsOnWebClientListener() {
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    handleRedirect(url, username);
                    return false;
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                }

                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.passport_fragment_user_unlock, container, false);
        // The web view is added into the inflated layout, so the layout's root must be a
        // ViewGroup.
        view.addView(webCompat.onCreateView(inflater, view));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //noinspection HardCodedStringLiteral
        webHandler.loadUrl(String.format("https://i.passport-host.example/platform/webview?f=android&content={method:unlock,v:2,params:{username:%s}}", Uri.encode(username)));
    }

    /**
     * 处理当前页面由解冻条件导致的重定向
     */
    private void handleRedirect(String url, String username) {
        // A detached fragment completes the stream without a value, so subscribers see neither a
        // token nor an error.
        if (!isAdded()) {
            resultSubject.onCompleted();
            return;
        }
        Uri uri = Uri.parse(url);
        String error = uri.getQueryParameter("status");
        String method = uri.getQueryParameter("method");
        String token = uri.getQueryParameter("token");

        // Both branches need status 0. Any other status, or a missing method, leaves the stream
        // untouched and the page keeps loading. For example, ?method=unlockCancel&status=0 falls
        // through to default and errors with the message argument.
        if (url.contains("unfreeze") && !TextUtils.isEmpty(token) && TextUtils.equals("0", error)) {
            resultSubject.onNext(token);
            resultSubject.onCompleted();
        } else if (!TextUtils.isEmpty(method) && TextUtils.equals("0", error)) {
            //noinspection HardCodedStringLiteral
            switch (method) {
                case "resetPasswordResult":
                    // 重置密码完成，返回 token
                    resultSubject.onNext(token);
                    resultSubject.onCompleted();
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                    break;
                case "unlockCancel":
                    //解冻取消
                default:
                    resultSubject.onError(new UserLockDialogFragment.UserLockException(getArguments().getString("message")));
                    break;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog, for example with back, counts as a failed unlock.
        resultSubject.onError(new UserLockDialogFragment.UserLockException(getArguments().getString("message")));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls reach the container only after the fragment's own super call.
        webCompat.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webCompat.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        webCompat.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        webCompat.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webCompat.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        webCompat.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webCompat.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public rx.Observable<String> getResultObservable() {
        return resultObservable;
    }
}
