/*
 * Checks that LogUploader.uploadLog packs log files chosen by time into logs.zip and uploads it.
 * Three log files with timestamped names are written to Logger2's log directory. The test expects
 * the zip's first entry to hold the text of the first two files and the HTTP server to receive the
 * zip.
 */
package com.sankuai.xm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.im.message.data.LogUploader;
import com.sankuai.xm.log.Logger2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {
    private ImTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new ImTestEnv();
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    /**
     * Local-time milliseconds for a day and hour of the month fixed in the code. Minutes and
     * seconds are zeroed, but milliseconds keep the current clock value.
     */
    private static long at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, 0, day, hour, 0, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void theLogsOfATimeRangeArePackedAndUploaded() throws Exception {
        env.login(8001, "t1");
        // Registers the user with the HTTP server under "ck-8001" so the upload is accepted.
        env.http.addUser(8001, "ck-8001");
        File dir = new File(Logger2.getLogDir());
        dir.mkdirs();
        Files.write(new File(dir, "2024-01-01-10-00-00-sdk-v2.txt").toPath(), "before\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "2024-01-02-10-00-00-sdk-v2.txt").toPath(), "inside\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "2024-01-05-10-00-00-sdk-v2.txt").toPath(), "after\n".getBytes(StandardCharsets.UTF_8));

        String zip = LogUploader.uploadLog(null, at(3, 0), at(2, 9), 2);
        assertTrue(zip.endsWith("logs.zip"));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            in.getNextEntry();
            byte[] buffer = new byte[64];
            // A single read of up to 64 bytes; the expected 14 bytes of text fit.
            int n = in.read(buffer);
            assertEquals("before\ninside\n", new String(buffer, 0, n, StandardCharsets.UTF_8));
        }
        // The upload finishes after uploadLog returns, so the test polls for it.
        ImTestEnv.eventually(() -> env.http.uploaded.contains("logs.zip"));
    }
}
