/*
 * Shows a verification page in a SafeWebView and reports success to the hosting activity. On view
 * creation it reads token and jumpUrl from the activity's intent extras and loads jumpUrl with the
 * token added as a query parameter. It then handles every navigation itself: the success marker
 * URL sets RESULT_OK and finishes the activity, same-origin pages get the token added again, and
 * other URLs load unchanged.
 */
package com.meituan.passport.accountmerge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meituan.SafeWebView;
import com.meituan.passport.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AccountMergeConfirmFragment extends Fragment {

    // 需要注入的token
    private String token;

    private WebView webView;

    public static void launch(@NonNull final String token,
                              @NonNull final String jumpUrl,
                              @NonNull final FragmentActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("jumpUrl", jumpUrl);
        AccountMergeConfirmFragment fragment = new AccountMergeConfirmFragment();
        fragment.setArguments(bundle);
        // The tag "accountmerge" is what the activity uses to find this fragment again when back
        // is pressed.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.activity_container, fragment, "accountmerge")
                .commit();
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final SafeWebView webView = new SafeWebView(getActivity());
        webView.setId(R.id.webview);
        return webView;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        token = getActivity().getIntent().getStringExtra("token");
        final String jumpUrl = getActivity().getIntent().getStringExtra("jumpUrl");

        // With either value missing nothing is loaded and webView stays null, so handleBackPressed
        // then returns false.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(jumpUrl)) {
            return;
        }

        webView = (WebView) view.findViewById(R.id.webview);
        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {
            // DoNothing.
        }
        // Serves cached copies even when they have expired, and uses the network only when nothing
        // is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        //扩大比例的缩放
        webView.getSettings().setLoadWithOverviewMode(true);
        //自适应屏幕
        webView.getSettings().setUseWideViewPort(true);

        // 处理js跳转
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // Catches the success marker on loads that start without going through
                // shouldOverrideUrlLoading, such as the direct loadUrl calls in this class.
                if (url != null && url.contains("calmeren://www.meituan.com?accountVerifiedSucceed")) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (url != null && url.contains("calmeren://www.meituan.com?accountVerifiedSucceed")) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else if (isSameOrigin(url, jumpUrl)) {
                    view.loadUrl(appendToken(url, token));
                } else if (url != null) {
                    view.loadUrl(url);
                }
                // Returning true for every URL stops the WebView from loading anything on its own,
                // so each navigation happens only through the loadUrl calls above, and a null URL
                // loads nothing.
                return true;
            }
        });

        // 初始化加载
        webView.loadUrl(appendToken(jumpUrl, token));

    }

    @Override
    public void onDestroyView() {
        // The root view is the SafeWebView built in onCreateView, so stopping and destroying it
        // frees the page. Clearing webView keeps handleBackPressed away from a destroyed view.
        View view = getView();
        if (view instanceof WebView) {
            ((WebView) view).stopLoading();
            ((WebView) view).destroy();
        }
        webView = null;
        super.onDestroyView();
    }

    /**
     * Compares scheme and host without regard to case and ignores port and path. A null host in
     * either URL gives false.
     */
    private static boolean isSameOrigin(final String url, final String baseUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(base.getScheme());
    }

    private String appendToken(final String jumpUrl, final String token) {
        if (TextUtils.isEmpty(jumpUrl)) {
            return "";
        }
        String urlRet = jumpUrl;
        urlRet += jumpUrl.contains("?") ? "&token=" + token : "?token=" + token;
        return urlRet;
    }

    /**
     * Returns true only when the page had history and went back one step. False tells the activity
     * to handle back itself.
     */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {

            webView.goBack();

            return true;
        } else {

            return false;
        }
    }

}
