/*
 * Supplies requests with their shared dependencies, from database session, HTTP client and
 * preferences to account, Gson and API providers, through getters only.
 */
package com.sankuai.model;

import android.content.SharedPreferences;

import com.sankuai.model.notify.DataNotifier;

import de.greenrobot.dao.AbstractDaoSession;

import org.apache.http.client.HttpClient;

public interface RequestFactory {

    AbstractDaoSession getDaoSession();

    HttpClient getHttpClient();

    SharedPreferences getPreferences();

    DataNotifier getDataNotifier();

    AccountProvider getAccountProvider();

    GsonProvider getGsonProvider();

    ApiProvider getApiProvider();
}
