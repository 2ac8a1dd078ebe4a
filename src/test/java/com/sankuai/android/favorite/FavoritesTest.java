package com.sankuai.android.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.meituan.android.common.statistics.cache.CacheFactory;
import com.meituan.android.common.statistics.cache.ICacheHandler;
import com.meituan.android.singleton.LazySingleton;
import com.meituan.android.singleton.RawCallFactoryHolder;
import com.sankuai.android.favorite.rx.config.FavoriteController;
import com.sankuai.android.favorite.rx.config.FavoriteResult;
import com.sankuai.android.favorite.rx.fragment.FavoriteListFragment;
import com.sankuai.android.favorite.rx.listener.FavoriteCountListener;
import com.sankuai.android.favorite.rx.model.Favorite;
import com.sankuai.android.favorite.rx.util.GsonProvider;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.model.AccountProvider;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import servers.FavoritesServer;

/** The favorites service and the "my favorites" list against the favorites API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private static volatile int port;
    private FavoritesServer server;
    private FavoriteController controller;

    public static class Host extends AppCompatActivity implements FavoriteCountListener {
        int count = -1;
        boolean selectMode;

        @Override
        public void onCountChanged(Fragment fragment, int count) {
            this.count = count;
        }

        @Override
        public void onSelectModeChanged(Fragment fragment, boolean selectMode) {
            this.selectMode = selectMode;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new FavoritesServer();
        server.userId = 7;
        server.token = "tok";
        port = server.port();
        // The host's "oknv" call factory; the favorites API host is served on this machine.
        RawCall.Factory okhttp = OkHttpCallFactory.create(new OkHttpClient());
        RawCallFactoryHolder.setOknvFactory(new LazySingleton<RawCall.Factory>() {
            @Override
            protected RawCall.Factory create() {
                return request -> okhttp.get(request.newBuilder()
                        .url(request.url().replace("https://api.example/", "http://127.0.0.1:" + port + "/")).build());
            }
        });
        AccountProvider account = new AccountProvider() {
            public long getUserId() {
                return 7;
            }

            public String getToken() {
                return "tok";
            }
        };
        controller = new FavoriteController(RuntimeEnvironment.getApplication(), null, () -> 0L, account, null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void addCheckAndRemoveAFavorite() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FavoriteResult[] added = new FavoriteResult[1];
        controller.addFavorite(host, r -> added[0] = r, 12, "poi");
        await(() -> added[0] != null);
        assertTrue(added[0].success);
        assertEquals(1, server.count("poi"));
        assertTrue(controller.isFavorite(12, "poi", true));
        assertFalse(controller.isFavorite(12, "deal", false));
        // A new controller reads the same local store.
        assertTrue(new FavoriteController(host, null, () -> 0L, null, null, null).isFavorite(12, "poi", false));

        FavoriteResult[] removed = new FavoriteResult[1];
        controller.removeFavorites(host, r -> removed[0] = r, "poi", new long[]{12});
        await(() -> removed[0] != null);
        assertTrue(removed[0].success);
        assertEquals(0, server.count("poi"));
        assertFalse(controller.isFavorite(12, "poi", false));
    }

    @Test
    public void lockedAccountIsShownInsteadOfAResult() throws Exception {
        server.lockedCode = 405;
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FavoriteResult[] result = new FavoriteResult[1];
        controller.addFavorite(host, r -> result[0] = r, 12, "poi");
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(result[0]);
        assertFalse(controller.isFavorite(12, "poi", false));
    }

    @Test
    public void listShowsOpensAndDeletesSelectedFavorites() throws Exception {
        JsonObject first = new JsonObject();
        first.addProperty("title", "Hotpot for two");
        first.addProperty("iurl", "jobapp://jobs.shop.example/deal?id=1");
        JsonObject attrs = new JsonObject();
        attrs.addProperty("k", 1);
        first.add("optionalattrs", attrs);
        server.add("deal", 1, first);
        JsonObject second = new JsonObject();
        second.addProperty("title", "Noodles");
        server.add("deal", 2, second);

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FavoriteListFragment fragment = FavoriteListFragment.newInstance(0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        await(() -> host.count == 2);
        ListView list = fragment.getListView();
        assertEquals(2, fragment.getFavoriteCount());
        assertEquals("{\"k\":1}", fragment.getFavoriteAdapter().getItem(0).dealmodel.optionalattrs);

        fragment.onListItemClick(list, null, 0, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("jobapp://jobs.shop.example/deal?id=1", opened.getDataString());
        // the click is stored in the statistics cache (reported later in a batch)
        await(() -> {
            List<ICacheHandler.Event> events = CacheFactory.getDBCacheHandler(host).query(1000);
            return !events.isEmpty() && events.get(events.size() - 1).getEvs().optJSONObject("val_lab") != null
                    && "1".equals(events.get(events.size() - 1).getEvs().optJSONObject("val_lab").optString("val"));
        });

        fragment.toggleEditMode();
        assertTrue(host.selectMode);
        fragment.onListItemClick(list, null, 1, 1);
        Button delete = host.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, ((View) delete.getParent()).getVisibility());
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        assertFalse(host.selectMode);
        await(() -> server.count("deal") == 1 && host.count == 1);
    }

    @Test
    public void aFavoriteWithBothModelsKeepsThePoiAttrsAndParses() {
        Favorite f = GsonProvider.GSON.fromJson("{\"type\":\"poi\",\"poimodel\":{\"id\":3,\"optionalattrs\":{\"k\":1}},"
                + "\"dealmodel\":{\"id\":4,\"optionalattrs\":{\"k\":2}}}", Favorite.class);
        assertEquals("{\"k\":1}", f.poimodel.optionalattrs);
        assertEquals(4, f.dealmodel.id);
        assertNull(f.dealmodel.optionalattrs);
    }
}
