/*
 * Saves one valid script, opens the detail screen for it with type "file" and checks the info
 * text. It then clicks delete and waits for the background writer to drop the file. Finally it
 * checks that the cache no longer has the script, that the last broadcast was "delete_js" with the
 * script's name and that the screen is finishing.
 */
package com.dianping.picassoclient.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dianping.picassocache.CacheItem;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassoclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The detail screen shows one cached script and deletes it, telling the list screen. */
@RunWith(RobolectricTestRunner.class)
public class DebugPicassoJSDetailActivityTest {

    @Test
    public void cachedScriptIsShownAndDeleted() throws Exception {
        java.lang.reflect.Field initialized = com.dianping.cache.CacheManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // The flag is static, so clearing it with a null target lets init take this test's
        // application folders instead of those of an earlier test.
        initialized.set(null, false);
        PicassoCache.instance.init(RuntimeEnvironment.getApplication());
        CacheItem item = new CacheItem();
        item.key = "Job-bundle.js";
        item.filePath = "h9";
        item.md5 = "job();";
        // valid set to true is what the screen shows as "type: preload" in the assertion below.
        item.valid = true;
        PicassoCache.instance.saveCacheItem(item);
        // the file is written on the cache's background writer
        for (int i = 0; i < 1000 && !PicassoCache.instance.getPicassoNames().contains("Job-bundle.js"); i++) {
            Thread.sleep(10);
        }

        Intent open = new Intent().putExtra("type", "file").putExtra("name", "Job-bundle.js");
        DebugPicassoJSDetailActivity activity = Robolectric.buildActivity(DebugPicassoJSDetailActivity.class, open).setup().get();
        String info = ((TextView) activity.findViewById(R.id.picassocache_js_info_tv)).getText().toString();
        // The text is passed as the assertion message, so a failure prints what the screen showed;
        // "versioin" is matched exactly as the screen spells it.
        assertTrue(info, info.contains("versioin: h9") && info.contains("type: preload") && info.contains("job();"));

        View delete = activity.findViewById(R.id.picassocache_delete);
        // The delete button is visible for a script opened with type "file".
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // the file goes on the cache's own thread
        for (int i = 0; i < 1000 && PicassoCache.instance.getPicassoNames().contains("Job-bundle.js"); i++) {
            Thread.sleep(10);
        }
        assertNull(PicassoCache.instance.getCacheItem("Job-bundle.js"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, because other broadcasts may have been sent before
        // it in this application.
        Intent deleted = sent.get(sent.size() - 1);
        assertEquals("delete_js", deleted.getAction());
        assertEquals("Job-bundle.js", deleted.getStringExtra("name"));
        assertTrue(activity.isFinishing());
    }
}
