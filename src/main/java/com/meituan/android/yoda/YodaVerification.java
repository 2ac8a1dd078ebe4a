/*
 * create builds one verification for an activity and listener, the setters configure title, texts
 * and theme, and start shows a dialog asking for the code. Confirm hands the code to verify.
 * verify posts it on a worker thread and calls the listener back on the main thread with either
 * the response code or an Error. Cancel calls onCancel directly.
 */
package com.meituan.android.yoda;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.yoda.config.ui.BaseThemeConfig;
import com.meituan.android.yoda.config.ui.ThemeConfig;
import com.meituan.android.yoda.config.ui.ThemeManager;
import com.meituan.android.yoda.retrofit.Error;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs one security verification: the user types the code the verification service sent, the
 * service checks it against the request code and answers with a response code.
 */
public class YodaVerification {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Static and read when each request is built, so setHost affects every instance, including
     * ones already created.
     */
    private static String host = "https://verify.yoda-host.example";

    private final Activity activity;
    private final YodaResponseListener listener;
    /**
     * Lets results from the worker thread reach the listener on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private YodaUIConfig uiConfig = YodaUIConfig.create();
    private String title;

    private YodaVerification(Activity activity, YodaResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static YodaVerification create(Activity activity, YodaResponseListener listener) {
        return new YodaVerification(activity, listener);
    }

    /**
     * Where the verification service is.
     */
    public static void setHost(String host) {
        YodaVerification.host = host;
    }

    public YodaVerification setUIConfig(YodaUIConfig uiConfig) {
        this.uiConfig = uiConfig;
        return this;
    }

    public YodaVerification setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Themes the verification with a style resource (YodaBase attributes); -1 keeps the default
     * theme.
     */
    public YodaVerification setTheme(final int styleResId) {
        if (styleResId == -1) {
            ThemeManager.clearTheme();
        } else {
            // The theme reads title and uiConfig when asked, so setTitle or setUIConfig called
            // after setTheme still show.
            ThemeManager.setTheme(activity, new BaseThemeConfig() {
                @Override
                public int getThemeStyle() {
                    return styleResId;
                }

                @Override
                public String getToolbarTitle() {
                    return title;
                }

                @Override
                public JSONObject getExtraInfo() {
                    return null;
                }

                @Override
                public String getSnackBarText() {
                    return uiConfig.toast;
                }
            });
        }
        return this;
    }

    /**
     * Starts the verification of a request code, or of a verification page address carrying one.
     */
    public void start(String requestCodeOrUrl) {
        final String requestCode = requestCodeOf(requestCodeOrUrl);
        ThemeConfig theme = ThemeManager.getTheme();
        // Text from setUIConfig wins over the theme's snack bar text; with neither, no toast is
        // shown.
        String toast = TextUtils.isEmpty(uiConfig.toast) ? theme.getSnackBarText() : uiConfig.toast;
        if (!TextUtils.isEmpty(toast)) {
            Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
        }
        // The title comes from setTitle, else the theme's dialog title, else the built-in string.
        String dialogTitle = !TextUtils.isEmpty(title) ? title : !TextUtils.isEmpty(theme.getDialogTitle())
                ? theme.getDialogTitle() : activity.getString(R.string.yoda_verify_title);
        final EditText codeInput = new EditText(activity);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Not cancelable, so back presses and outside taps leave it open and it closes only
        // through its two buttons.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setView(codeInput)
                .setCancelable(false)
                .setPositiveButton(R.string.yoda_verify_confirm, (d, which) -> verify(requestCode, codeInput.getText().toString()))
                .setNegativeButton(R.string.yoda_verify_cancel, (d, which) -> listener.onCancel(requestCode))
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(theme.getPrimaryColor());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(theme.getPrimaryColor());
    }

    static String requestCodeOf(String requestCodeOrUrl) {
        // A string containing a scheme separator is taken as a page address. One ending in
        // ?requestCode=42 gives 42, and one without that parameter gives an empty string. Anything
        // else is returned unchanged.
        if (requestCodeOrUrl != null && requestCodeOrUrl.contains("://")) {
            String code = Uri.parse(requestCodeOrUrl).getQueryParameter("requestCode");
            return code == null ? "" : code;
        }
        return requestCodeOrUrl;
    }

    private void verify(final String requestCode, final String code) {
        // OkHttp's execute blocks and Android forbids network calls on the main thread, so each
        // confirm starts its own thread.
        new Thread(() -> {
            Object result;
            try {
                result = post(requestCode, code);
            } catch (IOException e) {
                // Network failures, and bad answers turned into IOException by post, reach the
                // listener as Error code -1 with the exception's message.
                result = new Error(-1, e.getMessage());
            }
            final Object outcome = result;
            mainHandler.post(() -> {
                if (outcome instanceof Error) {
                    listener.onError(requestCode, (Error) outcome);
                } else {
                    listener.onYodaResponse(requestCode, (String) outcome);
                }
            });
        }, "yoda-verify").start();
    }

    /**
     * Returns the responseCode String on success or an Error the service reported; the caller
     * tells them apart with instanceof.
     */
    private static Object post(String requestCode, String code) throws IOException {
        Request request = new Request.Builder().url(host + "/yoda/v1/verify")
                .post(new FormBody.Builder().add("requestCode", requestCode).add("code", code).build()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
            // An error object wins over data; its message is optional and defaults to an empty
            // string, while its code must be present.
            if (json.has("error")) {
                JsonObject error = json.getAsJsonObject("error");
                return new Error(error.get("code").getAsInt(), error.has("message") ? error.get("message").getAsString() : "");
            }
            return json.getAsJsonObject("data").get("responseCode").getAsString();
        } catch (RuntimeException e) {
            // A body that is not a JSON object, or lacks data.responseCode, throws from Gson or as
            // a null access; wrapping it makes verify report it like a network failure.
            throw new IOException("verification service answered badly", e);
        }
    }
}
