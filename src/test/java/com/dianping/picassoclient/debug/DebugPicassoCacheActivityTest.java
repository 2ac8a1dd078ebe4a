/*
 * Tests the debug cache screen with two cached scripts. It checks that both are listed, that
 * typing in the search box filters the rows without regard to case, that clicking a row starts the
 * detail screen with the script's name and type "file", and that a "delete_js" broadcast removes
 * only the named row. The rows are read straight from the list's adapter, so the checks see the
 * filtered data without drawing anything.
 */
package com.dianping.picassoclient.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dianping.picassocache.CacheItem;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassoclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The cache screen lists the cached scripts, filters them, opens one and drops a deleted one. */
@RunWith(RobolectricTestRunner.class)
public class DebugPicassoCacheActivityTest {

    /**
     * The helper waits up to about three seconds for the file but asserts nothing, so a slow write
     * only shows up later as a missing row.
     */
    private static void cache(String name) throws InterruptedException {
        CacheItem item = new CacheItem();
        item.key = name;
        item.filePath = "h";
        item.md5 = "code";
        PicassoCache.instance.saveCacheItem(item);
        for (int i = 0; i < 300 && !PicassoCache.instance.getPicassoNames().contains(name); i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Each adapter item is turned into a string with String.valueOf, and the assertions compare
     * those strings with the script names.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        return rows;
    }

    @Test
    public void cachedScriptsAreListedFilteredOpenedAndDropped() throws Exception {
        // the cache keeps the folders of the first app it was started with; point it at this one
        java.lang.reflect.Field initialized = com.dianping.cache.CacheManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // The cache is re-initialised on this test's application before the stores are cleared, so
        // the list shows only the two scripts saved here.
        PicassoCache.instance.init(RuntimeEnvironment.getApplication());
        com.dianping.cache.CacheManager.getInstance().clear("picasso", true, false);
        com.dianping.cache.CacheManager.getInstance().clear("picasso_group_new", true, false);
        cache("Home-bundle.js");
        cache("Chat-bundle.js");

        // setup() takes the activity through create, start and resume, so the list has been filled
        // by the time it is read.
        ActivityController<DebugPicassoCacheActivity> controller = Robolectric.buildActivity(DebugPicassoCacheActivity.class).setup();
        DebugPicassoCacheActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.picassocache_js_list_view);
        assertTrue(rows(list).contains("Home-bundle.js"));
        assertTrue(rows(list).contains("Chat-bundle.js"));

        ((EditText) activity.findViewById(R.id.picassocache_js_file_et)).setText("CHAT");
        assertFalse(rows(list).contains("Home-bundle.js"));
        // The click uses the row's index after filtering, since filtering changes the positions.
        int position = rows(list).indexOf("Chat-bundle.js");
        // performItemClick needs a row view, and the adapter builds one for that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("picasso://debugpicassojsdetail", opened.getDataString());
        assertEquals("Chat-bundle.js", opened.getStringExtra("name"));
        assertEquals("file", opened.getStringExtra("type"));

        activity.sendBroadcast(new Intent("delete_js").putExtra("name", "Chat-bundle.js").putExtra("type", "js"));
        // The receiver runs on the main looper, so it has to be idled before the rows are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(rows(list).contains("Chat-bundle.js"));
        assertTrue(rows(list).contains("Home-bundle.js"));
        // Destroying the controller ends the activity after the test.
        controller.destroy();
    }
}
