/*
 * Checks the download path helpers. Without mounted external storage the file path is empty. Once
 * storage is mounted, the path is the download directory, then the MD5 of the URL, then the URL's
 * suffix. The state file, rewritten through writeFileAtomically, holds only the last content and
 * leaves no .temp file behind.
 */
package com.meituan.android.downloadmanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Download paths named by the URL's MD5, and the state file written atomically. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileUtilsTest {

    @Test
    public void downloadsAreNamedByTheirUrlAndStateIsReplacedWhole() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Checked before the storage state is set to mounted below.
        assertEquals("no external storage, no download path", "", DownloadFileUtils.getDownloadFilePath(context, "http://a/b.apk"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = "http://cdn.example/apps/mtzp.apk?v=2";
        assertEquals("e4a84f9a069f7bc0eacc751c01d0abdc", DownloadFileUtils.md5(url));
        String dir = DownloadFileUtils.getDownloadDir(context);
        assertEquals(dir + File.separator + DownloadFileUtils.md5(url) + ".apk", DownloadFileUtils.getDownloadFilePath(context, url));
        // The suffix comes from the path and ignores the ?v=2 query; a dot that appears only in a
        // directory name, as in v1.2, gives an empty suffix.
        assertEquals(".apk", DownloadFileUtils.getFileSuffix(url));
        assertEquals("", DownloadFileUtils.getFileSuffix("http://cdn.example/v1.2/file"));

        File state = new File(DownloadFileUtils.getDownloadStatePath(context, url));
        // The second write replaces the whole file, so readFirstLine sees 2048 rather than 1024,
        // the first line of the earlier content.
        DownloadFileUtils.writeFileAtomically(state, "1024\nrest");
        DownloadFileUtils.writeFileAtomically(state, "2048");
        assertEquals("2048", DownloadFileUtils.readFirstLine(state));
        assertFalse(new File(state.getPath() + ".temp").exists());

        File notADir = new File(context.getCacheDir(), "plain");
        notADir.createNewFile();
        // A regular file given where a directory is expected makes buildFilePath return null.
        assertNull(DownloadFileUtils.buildFilePath(notADir.getPath(), url));
    }
}
