/*
 * Holds the collaborators shared by every pay request in static fields, filled through static
 * setters and read through getters on one eagerly created instance. Because the fields are static,
 * a setter call changes what every caller of getInstance sees, and a getter returns null until its
 * setter has run. Requests reach these values through createRequestFactory in BookingRequestBase,
 * so the setters must be called before any request is built or executed.
 */
package com.sankuai.pay;

import android.content.SharedPreferences;

import com.sankuai.model.AccountProvider;
import com.sankuai.model.ApiProvider;
import com.sankuai.model.GsonProvider;
import com.sankuai.model.RequestFactory;
import com.sankuai.model.notify.DataNotifier;

import de.greenrobot.dao.AbstractDaoSession;

import org.apache.http.client.HttpClient;

public class PayRequestFactory implements RequestFactory {

    private static HttpClient httpClient;
    private static SharedPreferences preferences;
    private static DataNotifier dataNotifier;
    private static AccountProvider accountProvider;
    private static GsonProvider gsonProvider;
    private static ApiProvider apiProvider;
    private static PayParamsProvider payParamsProvider;
    private static String uriScheme;

    /**
     * Created when the class loads; the private constructor below keeps this the only instance.
     */
    private static final PayRequestFactory instance = new PayRequestFactory();

    private PayRequestFactory() {
    }

    public static PayRequestFactory getInstance() {
        return instance;
    }

    public static void setPreferences(SharedPreferences preferences) {
        PayRequestFactory.preferences = preferences;
    }

    /**
     * No DAO session is kept: this always returns null and setDaoSession below ignores its
     * argument.
     */
    public AbstractDaoSession getDaoSession() {
        return null;
    }

    public static void setDaoSession(AbstractDaoSession daoSession) {
    }


    public HttpClient getHttpClient() {
        return httpClient;
    }

    public static void setHttpClient(HttpClient httpClient) {
        PayRequestFactory.httpClient = httpClient;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public DataNotifier getDataNotifier() {
        return dataNotifier;
    }

    public static void setDataNotifier(DataNotifier dataNotifier) {
        PayRequestFactory.dataNotifier = dataNotifier;
    }

    public AccountProvider getAccountProvider() {
        return accountProvider;
    }

    public static void setAccountProvider(AccountProvider accountProvider) {
        PayRequestFactory.accountProvider = accountProvider;
    }

    public GsonProvider getGsonProvider() {
        return gsonProvider;
    }

    public static void setGsonProvider(GsonProvider gsonProvider) {
        PayRequestFactory.gsonProvider = gsonProvider;
    }

    public ApiProvider getApiProvider() {
        return apiProvider;
    }

    public static void setApiProvider(ApiProvider apiProvider) {
        PayRequestFactory.apiProvider = apiProvider;
    }

    public PayParamsProvider getPayParamsProvider() {
        return payParamsProvider;
    }

    public static void setPayParamsProvider(PayParamsProvider payParamsProvider) {
        PayRequestFactory.payParamsProvider = payParamsProvider;
    }

    /**
     * Unlike the other getters this one is static, so callers read the scheme without going
     * through getInstance.
     */
    public static String getUriScheme() {
        return uriScheme;
    }

    public static void setUriScheme(String uriScheme) {
        PayRequestFactory.uriScheme = uriScheme;
    }
}
