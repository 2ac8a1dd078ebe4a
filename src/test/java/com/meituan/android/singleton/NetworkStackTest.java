package com.meituan.android.singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.Uri;

import com.dianping.mainboard.MainBoard;
import com.meituan.android.base.BaseConfig;
import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Url;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import servers.ApiServer;

/** The clients, NV service and call factories the start registers, and the holders the libraries read. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStackTest {
    interface Api {
        @GET
        Call<ResponseBody> get(@Url String url);
    }

    private final ApiServer server = new ApiServer();

    public NetworkStackTest() throws IOException {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String call(String factory, String path) throws IOException {
        Api api = new Retrofit.Builder().baseUrl(server.url("/")).callFactory(RawCallFactoryHolder.getFactory(factory))
                .build().create(Api.class);
        return api.get(path).execute().body().string();
    }

    @Test
    public void requestsGoThroughTheAppsInterceptorChains() throws IOException {
        // a debug mock prefix left by an earlier test in this JVM would reroute the requests
        CipStorageCenter.instance(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageName()
                + "_preferences").setString("ADB_DEBUG_MOCK_URL", "");
        server.json("/jobs", 200, "{\"jobs\":[]}");

        assertEquals("{\"jobs\":[]}", call("oknv", "jobs?city=1"));
        Uri sent = Uri.parse(server.last().target);
        assertEquals("1", sent.getQueryParameter("city"));
        assertEquals("mtzp", sent.getQueryParameter("utm_source"));
        assertEquals("4.3.1", sent.getQueryParameter("version_name"));
        assertEquals(BaseConfig.uuid, sent.getQueryParameter("uuid"));
        assertNotNull(sent.getQueryParameter("__reqTraceID"));
        assertEquals(NetworkUtils.getUserAgent(), server.last().header("User-Agent"));
        assertNotNull("pragma headers of the primary client", server.last().header("pragma-os"));

        assertEquals("{\"jobs\":[]}", call("nvnetwork", "jobs"));
        sent = Uri.parse(server.last().target);
        assertEquals(BaseConfig.uuid, sent.getQueryParameter("uuid"));
        assertNotNull(sent.getQueryParameter("__reqTraceID"));
        assertEquals(NetworkUtils.getUserAgent(), server.last().header("User-Agent"));

        assertEquals("{\"jobs\":[]}", call("okhttp", "jobs"));
        assertSame(OkHttpClientHolder.getPrimaryClient(), OkHttpClientHolder.getClientByKey(null));
        try {
            RawCallFactoryHolder.getFactory("OKHTTP");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void holdersHandOutTheAppsSingletons() {
        UserCenter userCenter = UserCenterHolder.getUserCenter();
        assertSame(UserCenter.getInstance(RuntimeEnvironment.getApplication()), userCenter);
        userCenter.logout();
        assertEquals(-1, AccountProviderHolder.getAccountProvider().getUserId());
        User user = new User();
        user.id = 9;
        user.token = "tk";
        userCenter.setUser(user, 1);
        assertEquals(9, AccountProviderHolder.getAccountProvider().getUserId());
        assertEquals("tk", AccountProviderHolder.getAccountProvider().getToken());
        assertEquals("requests carry the user", 9, AnalyseHolder.getAnalyse().userId);
        assertEquals("tk", MainBoard.getInstance().token);
        userCenter.logout();
        assertEquals(0, AnalyseHolder.getAnalyse().userId);
        assertEquals(null, MainBoard.getInstance().get("userId"));

        assertNotNull(FavoriteControllerHolder.getFavoriteController());
        assertEquals(CityHolder.getCity().getLocateCityTime(), FavoriteConfigHolder.getFavoriteConfig().getTimestamp());
        assertSame(LocationHolder.getLocator(), LocationHolder.getLocator());
        assertNotNull(NetworkServiceHolder.getNetworkService());
    }
}
