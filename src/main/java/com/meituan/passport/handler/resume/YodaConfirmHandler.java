/*
 * Handles one specific server error code by running a YodaVerification confirmation page and then
 * a verifyLogin request, delivering the user through a PublishSubject. handleException maps the
 * error data to YodaConfirmData, builds a URL from jumpUrl and param, and reads requestCode from
 * its query with parseQuery before starting the page. The nested listener reacts to the page: a
 * response goes to a callback subscribed to the login params plugin, an error or cancel ends the
 * subject, and verifyLogin pipes the API result into that same subject.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.YodaUIConfig;
import com.meituan.android.yoda.YodaVerification;
import com.meituan.passport.GsonProvider;
import com.meituan.passport.R;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.exception.PassportException;
import com.meituan.passport.plugins.LoginParamsPlugin;
import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.YodaConfirmData;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class YodaConfirmHandler extends ResumeHandler<User> {
    private String requestCode;

    /**
     * One subject per handler instance carries the verified user, or the end of the flow, to the
     * caller; once terminated it emits nothing further, so a reused instance keeps that final
     * state.
     */
    private rx.subjects.PublishSubject<User> resultSubject = rx.subjects.PublishSubject.create();

    public YodaConfirmHandler(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public rx.Observable<User> handleException(final PassportException e, final FragmentActivity activity) {
        if (e.code == 101157 && !TextUtils.isEmpty(e.data)) {
            /**
             * 发送监控
             */
            com.meituan.passport.exception.monitor.ExceptionMonitor.getInstance().report(e);
            // 说明userTicket是存在服务端返回信息里面的
            JsonParser jsonParser = new JsonParser();
            JsonObject resultJsonObject = jsonParser.parse(e.data).getAsJsonObject();
            Gson gson = GsonProvider.getInstance().getGson();
            YodaConfirmData data = null;
            try {
                data = gson.fromJson(resultJsonObject, YodaConfirmData.class);
            } catch (Exception ignored) {

            }

            // All four fields are needed for the confirmation URL and the later verifyLogin call;
            // a missing one, or data that failed to map, passes the original exception on.
            if (data == null || TextUtils.isEmpty(data.jumpUrl)
                    || TextUtils.isEmpty(data.param)
                    || TextUtils.isEmpty(data.succCallbackUrl)
                    || TextUtils.isEmpty(data.userTicket)) {
                return rx.Observable.error(e);
            }

            final AccountApi api = AccountApiFactory.getInstance().create();
            final LoginParamsPlugin plugin = PassportPlugins.getInstance().getLoginParamsPlugin();
            final YodaConfirmData confirmData = data;
            // Example: jumpUrl "/p" and param "requestCode=r1&a=b" give "/p?requestCode=r1&a=b",
            // from which parseQuery reads requestCode "r1".
            String url = confirmData.jumpUrl + "?" + confirmData.param;
            Map<String, String> params = parseQuery(url);
            requestCode = params.get("requestCode");
            // Without a request code no page can start, so the subject completes and the caller
            // gets a stream that ends with no user.
            if (TextUtils.isEmpty(requestCode)) {
                if (resultSubject != null) {
                    resultSubject.onCompleted();
                }
            } else if (activity != null && !activity.isFinishing()) {
                YodaResponseListener yodaResultListener = new YodaConfirmListener(plugin, api, confirmData);
                try {
                    YodaVerification.create(activity, yodaResultListener)
                            .setUIConfig(
                                    YodaUIConfig
                                            .create()
                                            .setToast(
                                                    activity.getResources()
                                                            .getString(R.string.passport_confirm_toast)))
                            .setTitle(activity.getResources().getString(R.string.passport_confirm_title))
                            .start(requestCode);
                } catch (Exception exception) {
                    // A failure while building or starting the page is returned in place of the
                    // original exception.
                    return rx.Observable.error(exception);
                }
            } else {
                return rx.Observable.error(e);
            }

            if (resultSubject != null) {
                return resultSubject.asObservable();
            }
        }
        return rx.Observable.error(e);
    }

    /**
     * Holds what the later verifyLogin call needs for one confirmation and writes into the
     * enclosing handler's subject.
     */
    class YodaConfirmListener implements YodaResponseListener {

        private final LoginParamsPlugin plugin;
        private final AccountApi api;
        private final YodaConfirmData confirmData;

        YodaConfirmListener(LoginParamsPlugin plugin, AccountApi api,
                YodaConfirmData confirmData) {
            this.plugin = plugin;
            this.api = api;
            this.confirmData = confirmData;
        }

        @Override
        public void onYodaResponse(final String requestCode, final String extra) {
            if (plugin != null) {
                // The callback receives this listener, the API, the page's extra, the confirm data
                // and the request code.
                plugin.getParams().subscribe(YodaConfirmCallback.create(this, api, extra, confirmData, requestCode));
            }
        }

        /**
         * Subscribes the subject to verifyLogin, called with the page's extra, the stored user
         * ticket, the request code and a response code, so its user, error or completion reaches
         * the caller.
         */
        void verifyLogin(AccountApi api, String extra, YodaConfirmData confirmData,
                String requestCode, String responseCode) {
            if (api != null && resultSubject != null) {
                api.verifyLogin(
                        extra,
                        confirmData.userTicket,
                        requestCode,
                        responseCode)
                        .subscribe(resultSubject);
            }
        }

        @Override
        public void onError(final String yodaCode, final com.meituan.android.yoda.retrofit.Error error) {
            // An error code in the fixed set fails the stream with a new PassportException
            // carrying the user ticket; any other error completes it without a user.
            if (isRetryableError(error) && resultSubject != null) {
                resultSubject.onError(new PassportException(confirmData.userTicket,
                        1, ""));
            } else if (resultSubject != null) {
                resultSubject.onCompleted();
            }
        }

        @Override
        public void onCancel(final String key) {
            if (resultSubject != null) {
                resultSubject.onCompleted();
            }
        }
    }

    /**
     * True only for five fixed codes; for example 121055 gives true and 121000 gives false.
     */
    private boolean isRetryableError(com.meituan.android.yoda.retrofit.Error error) {
        return error.code == 121046
                || error.code == 121055
                || error.code == 121061
                || error.code == 121064
                || error.code == 121065;
    }

    /**
     * Splits u at its first '?' and maps each decoded name to its decoded value, or to "" when a
     * pair has no '='. Example: "/p?requestCode=a%20b&x" gives {requestCode="a b", x=""}. A null
     * or query-less string gives an empty map, and a decoding failure stops and returns the pairs
     * read so far.
     */
    private Map<String, String> parseQuery(String u) {
        Map<String, String> map = new HashMap<>();
        try {
            if (u == null) {
                return map;
            }
            String[] pr = u.split("\\?", 2);
            if (pr.length >= 2) {
                StringBuilder qs = new StringBuilder();
                qs.append(pr[1]);
                if (qs.toString().contains("&")) {
                    String[] items = qs.toString().split("&");
                    for (String val : items) {
                        String[] terms = val.split("=");
                        if (terms.length <= 1) {
                            map.put(
                                    URLDecoder.decode(terms[0], "UTF-8"),
                                    "");
                        } else {
                            map.put(
                                    URLDecoder.decode(terms[0], "UTF-8"),
                                    URLDecoder.decode(terms[1], "UTF-8"));
                        }
                    }
                } else {
                    String[] terms = qs.toString().split("=");
                    if (terms.length <= 1) {
                        map.put(URLDecoder.decode(terms[0], "UTF-8"), "");
                    } else {
                        map.put(
                                URLDecoder.decode(terms[0], "UTF-8"),
                                URLDecoder.decode(terms[1], "UTF-8"));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return map;
    }
}
