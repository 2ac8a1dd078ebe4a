/*
 * The first test initializes BaseManager, writes 31 lines through Logger2, and polls the log
 * directory until the last line appears in a file ending in "-sdk-v2.txt". The second test runs a
 * line through LogConfig's encrypt and parseLog, then round-trips a length prefix through the
 * fixed-size record header.
 */
package com.sankuai.xm.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.base.BaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LogFileWriterTest {

    /**
     * Joins every file in the directory whose name ends in "-sdk-v2.txt". If listFiles returns
     * null, such as for a missing directory, the result is the empty string.
     */
    private static String readLogs(File dir) throws Exception {
        StringBuilder sb = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith("-sdk-v2.txt")) {
                    sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                }
            }
        }
        return sb.toString();
    }

    @Test
    public void sdkLogLinesReachTheDailyLogFile() throws Exception {
        BaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        for (int i = 0; i < 30; i++) {
            Logger2.info("LogFileWriterTest", "line %d of the chat log", i);
        }
        Thread.sleep(1000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Logger2.info("LogFileWriterTest", "line %d of the chat log", 30);
        File dir = new File(Logger2.getLogDir());
        String logs = "";
        // Polls up to 50 times, 100 ms apart (about 5 seconds), and stops as soon as the final
        // line shows up in the files.
        for (int i = 0; i < 50 && !logs.contains("line 30 of"); i++) {
            Thread.sleep(100);
            logs = readLogs(dir);
        }
        // Expects the level letter and tag right before the message text. The assert message
        // prints the whole log if the check fails.
        assertTrue(logs, logs.contains(" I LogFileWriterTest line 0 of the chat log"));
        assertTrue(logs.contains("line 29 of the chat log"));
    }

    @Test
    public void encryptedRecordsDecodeOnlyWithTheirKey() {
        LogConfig.init(RuntimeEnvironment.getApplication());
        LogConfig config = LogConfig.getInstance();
        String line = "2026-01-01 10:00:00:000 I tag hello\n";
        String open = config.encrypt(line, true);
        // Parsing with the same flag used to encrypt gives back the exact line, and parsing with
        // the other flag gives the empty string.
        assertEquals(line, config.parseLog(open, true));
        assertEquals("", config.parseLog(open, false));

        ByteBuffer header = ByteBuffer.allocate(LogConfig.getHeaderLength());
        // The prefix for the record length is written into a buffer of exactly the header length,
        // and parseLength reads the same number back.
        header.put(LogConfig.lengthPrefix(open.length()).getBytes(StandardCharsets.US_ASCII));
        assertEquals(open.length(), LogConfig.parseLength(header));
        ByteBuffer bad = ByteBuffer.allocate(LogConfig.getHeaderLength());
        bad.put("x-={abcd".getBytes(StandardCharsets.US_ASCII));
        // A header that lengthPrefix did not produce makes parseLength return -1.
        assertEquals(-1, LogConfig.parseLength(bad));
    }
}
