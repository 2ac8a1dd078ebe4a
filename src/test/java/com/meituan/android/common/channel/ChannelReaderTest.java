/*
 * Writes a small zip of empty entries into the cache directory and points the app's sourceDir at
 * it, so ChannelReader reads that zip as the installed APK. Only entry names matter: the text
 * after the mtchannel_ and mtsubchannel_ prefixes is expected back, and a prefix with no entry
 * gives null.
 */
package com.meituan.android.common.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel is read from the APK's META-INF/mtchannel_&lt;x&gt; entry. */
@RunWith(RobolectricTestRunner.class)
public class ChannelReaderTest {

    @Test
    public void channelAndSubChannelComeFromTheApkEntries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.putNextEntry(new ZipEntry("META-INF/mtchannel_store1"));
            zip.putNextEntry(new ZipEntry("META-INF/mtsubchannel_sub9"));
        }
        // sourceDir is changed before any read so that ChannelReader opens this file.
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("store1", ChannelReader.getChannel(app));
        assertEquals("sub9", ChannelReader.getSubChannel(app));
        assertNull(ChannelReader.getChannelInfo(app, "mtother"));
    }
}
