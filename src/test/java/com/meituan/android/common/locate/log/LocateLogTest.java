/*
 * Writes two tagged records through two entry points and reads the locate log file back to check
 * their format and order. It then checks the JSON that a device log entry serializes to. The file
 * is deleted first, so the expected text is the whole file.
 */
package com.meituan.android.common.locate.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.meituan.android.common.locate.log.model.DeviceLogInfo;
import com.meituan.android.common.locate.log.utils.LogFileUtils;
import com.meituan.android.common.locate.megrez.MegrezManager;
import com.meituan.android.common.locate.util.BackgroundExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocateLogTest {

    @Test
    public void recordsAreAppendedToTheLocateLogAsTaggedLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), LogFlusher.FILE_NAME);
        file.delete();
        assertTrue(MegrezManager.recordLog("megrez", "start"));
        LogFlusher.log("GearsLocator", "no radioInfo and wifiInfo");
        // An empty task on the background executor acts as a barrier. The assertion below relies
        // on the queued writes being finished once this task has run.
        final CountDownLatch written = new CountDownLatch(1);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                written.countDown();
            }
        });
        assertTrue(written.await(5, TimeUnit.SECONDS));
        // Each record becomes "#tag#message#tag#" and a newline, in the order of the calls.
        assertEquals("#megrez#start#megrez#\n#GearsLocator#no radioInfo and wifiInfo#GearsLocator#\n",
                new String(LogFileUtils.readFile(file), "UTF-8"));

        DeviceLogInfo.init(app);
        // init must run before an entry is built. The entry's packageInfo is a fixed prefix, a
        // colon and the app's version name.
        JSONObject entry = new JSONObject(new DeviceLogInfo("hello").toJson());
        assertEquals("hello", entry.getString("content"));
        assertEquals("com.calmeren.mtzp:" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                entry.getString("packageInfo"));
        assertTrue(entry.getBoolean("isMainProc"));
    }
}
