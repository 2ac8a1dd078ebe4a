/*
 * Tests PagedLoader by running its loader callbacks through a real FragmentActivity's
 * LoaderManager. createCall turns the paging parameters into a retrofit GET on /items at a local
 * ApiServer. load() starts or restarts loader 1 and spins the main looper until onLoadFinished
 * raises finished or onLoadFailed stores an error. The paging test primes a page, loads, then
 * reads the loader's accumulated data, offset and hasMoreData. The error test sends a 500 and
 * checks the failure.
 */
package com.sankuai.meituan.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.exception.HttpException;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.squareup.okhttp.OkHttpClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import servers.ApiServer;

/**
 * Offset/limit paging through the activity's LoaderManager and a retrofit call to a loopback API.
 */
@RunWith(RobolectricTestRunner.class)
public class PagedLoaderTest {
    interface Api {
        @GET("items")
        Call<List<String>> items(@QueryMap Map<String, String> page);
    }

    private final ApiServer server = new ApiServer();
    /**
     * Fields are set up in declaration order, so server exists before api reads its URL, and api
     * and activity exist before pages is built below.
     */
    private final Api api = new Retrofit.Builder().baseUrl(server.url("/"))
            .callFactory(OkHttpCallFactory.create(new OkHttpClient()))
            .addConverterFactory(GsonConverterFactory.create()).build().create(Api.class);
    /**
     * A bare FragmentActivity is enough; it only supplies the support LoaderManager.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * Counts onLoadFinished calls; load() waits for this number to grow.
     */
    private int finished;
    /**
     * Set by onLoadFailed; once non-null, load() stops waiting immediately.
     */
    private Throwable failed;

    public PagedLoaderTest() throws IOException {
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private final PagedLoader<List<String>> pages = new PagedLoader<List<String>>(activity, true) {
        @Override
        public Call<List<String>> createCall(int id, Bundle args, Map<String, String> paramMap) {
            return api.items(paramMap);
        }

        @Override
        public void onLoadFinished(Loader<List<String>> loader, List<String> data) {
            finished++;
        }

        @Override
        public void onLoadFailed(Loader<List<String>> loader, Throwable error) {
            failed = error;
        }
    };

    /**
     * initLoader for the first load and restartLoader afterwards, so later loads run again on id
     * 1; the loop idles the main looper and sleeps 10 ms, up to 300 times, until a callback
     * reports.
     */
    private void load(Bundle args, boolean first) throws InterruptedException {
        int before = finished;
        if (first) {
            activity.getSupportLoaderManager().initLoader(1, args, pages.loader);
        } else {
            activity.getSupportLoaderManager().restartLoader(1, args, pages.loader);
        }
        for (int i = 0; i < 300 && finished == before && failed == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Builds a JSON array of count numbers as strings starting at from; page(20, 5) gives
     * ["20","21","22","23","24"], with a comma before every entry except the first.
     */
    private static String page(int from, int count) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = from; i < from + count; i++) {
            sb.append(i > from ? "," : "").append("\"").append(i).append("\"");
        }
        return sb.append("]").toString();
    }

    @Test
    public void pagesAccumulateUntilAShortPageAndRefreshStartsOver() throws Exception {
        server.json("/items", 200, page(0, 20));
        load(null, true);
        // A full page of 20, equal to the limit sent, moves the offset to 20 and leaves more data
        // expected.
        assertEquals(20, pages.getData().size());
        assertEquals(20, pages.getOffset());
        assertTrue(pages.hasMoreData());
        assertTrue(server.last().target.contains("offset=0") && server.last().target.contains("limit=20"));

        // A short page: 5 items against a limit of 20.
        server.json("/items", 200, page(20, 5));
        load(null, false);
        assertTrue(server.last().target.contains("offset=20"));
        // Pages add up: 20 + 5 = 25, and index 24 holds "24"; the short page ends hasMoreData.
        assertEquals(25, pages.getData().size());
        assertEquals("24", pages.getData().get(24));
        assertFalse(pages.hasMoreData());

        // The "refresh" flag makes the loader start again at offset 0 and replace the data instead
        // of adding to it, so the size drops back to 20.
        Bundle refresh = new Bundle();
        refresh.putBoolean("refresh", true);
        server.json("/items", 200, page(0, 20));
        load(refresh, false);
        assertTrue(server.last().target.contains("offset=0"));
        assertEquals(20, pages.getData().size());
        assertTrue(pages.hasMoreData());
    }

    @Test
    public void serverErrorReachesOnLoadFailed() throws Exception {
        server.json("/items", 500, "{}");
        load(null, true);
        // The failure arrives as retrofit's HttpException carrying 500, and the offset does not
        // advance.
        assertEquals(500, ((HttpException) failed).code());
        assertEquals(0, pages.getOffset());
    }
}
