package com.sankuai.model.userlocked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import com.google.gson.JsonParser;
import com.sankuai.model.AccountProvider;
import com.sankuai.model.ApiProvider;
import com.sankuai.model.GsonProvider;
import com.sankuai.model.RequestFactory;
import com.sankuai.model.notify.DataNotifier;

import de.greenrobot.dao.AbstractDaoSession;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A general API request whose answer says the account is locked. */
@RunWith(RobolectricTestRunner.class)
public class TokenGeneralRequestTest {

    private static class ProfileRequest extends TokenGeneralRequest<String> {
        @Override
        protected RequestFactory createRequestFactory() {
            return new RequestFactory() {
                public AbstractDaoSession getDaoSession() { return null; }
                public HttpClient getHttpClient() { return null; }
                public SharedPreferences getPreferences() { return null; }
                public DataNotifier getDataNotifier() { return null; }
                public AccountProvider getAccountProvider() { return null; }
                public GsonProvider getGsonProvider() { return null; }
                public ApiProvider getApiProvider() { return null; }
            };
        }

        @Override
        public HttpUriRequest getHttpUriRequest() {
            return null;
        }
    }

    @Test
    public void lockedCodeInTheErrorIsThrownAsUserLocked() throws Exception {
        try {
            new ProfileRequest().convert(new JsonParser().parse("{\"error\":{\"code\":403,\"message\":\"account locked\"}}"));
            fail();
        } catch (UserLockedErrorException e) {
            assertEquals(403, e.getCode());
            assertEquals("account locked", e.getMessage());
        }
    }
}
