/*
 * Shows a web page in a container from KNBWebCompactFactory and forwards each lifecycle, result,
 * permission and back event to it, calling super first. onCreate takes the url from the url extra
 * or from the data URI's url query parameter. It finishes at once when neither yields text.
 * Otherwise it hands the container a Bundle built from the extras and the URI query, then inflates
 * the container's view.
 */
package com.meituan.passport;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MenuItem;

import com.sankuai.meituan.android.knb.KNBWebCompactFactory;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.util.UriUtil;

public class PassportWebViewActivity extends PassportActivity {
    private KNBWebCompat webCompat = KNBWebCompactFactory.getKNBCompact(1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = null;
        // An extra wins even when it is empty. An intent carrying url="" as an extra and a url
        // query on its data still finishes, because the data URI is never consulted.
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        } else if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            if (uri != null && uri.getPath() != null) {
                if (!TextUtils.isEmpty(uri.getQueryParameter("url"))) {
                    url = uri.getQueryParameter("url");
                }
            }
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        // The url found above is not passed on directly. Only args, built from the same extras and
        // data URI, reach the container.
        Bundle args = buildArguments();
        webCompat.onCreate(this, args);
        setContentView(webCompat.onCreateView(getLayoutInflater(), null));
        webCompat.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();
        webCompat.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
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

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving the screen is left to the container.
        webCompat.onBackPressed();
    }

    @Override
    protected void applyTheme() {
        setTheme(R.style.LoginTheme);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The toolbar home button is routed through onBackPressed, so it acts exactly like the
            // back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Starts from a copy of all intent extras. It then passes the data URI and the same bundle to
     * UriUtil.fillQueryParameterInBundle, so anything written under an existing key replaces that
     * extra. If copying the extras throws, the error is dropped and the URI step still runs.
     */
    protected Bundle buildArguments() {
        Bundle args = new Bundle();
        Bundle extrasBundle = getIntent().getExtras();
        if (extrasBundle != null) {
            try {
                args.putAll(extrasBundle);
            } catch (Exception e) {
            }
        }
        Uri uri = getIntent().getData();
        if (uri != null) {
            UriUtil.fillQueryParameterInBundle(uri, args);
        }
        return args;
    }
}
