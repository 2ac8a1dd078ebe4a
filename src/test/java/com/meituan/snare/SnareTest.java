package com.meituan.snare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SnareTest {

    @Test
    public void aJavaCrashLeavesATombstoneAndReachesTheReportersThatAcceptIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<CrashInfo> reported = new ArrayList<>();
        final List<CrashInfo> refused = new ArrayList<>();
        SnareManager.register(new SnareConfig.Builder(context, new Reporter() {
            @Override
            public void report(CrashInfo info) {
                reported.add(info);
            }
        }).setStrategy(new DefaultStrategy()).setName("accepting").build());
        SnareManager.register(new SnareConfig.Builder(context, new Reporter() {
            @Override
            public void report(CrashInfo info) {
                refused.add(info);
            }
        }).setStrategy(new Strategy() {
            @Override
            public boolean shouldHandle(int type, Thread thread, Throwable e, SnareConfig config) {
                return type != 1;
            }
        }).build());

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("snare-crash");
            }
        }, "snare-crashing");
        thread.start();
        thread.join();

        assertEquals(1, reported.size());
        assertEquals(1, reported.get(0).getType());
        assertTrue(reported.get(0).getMessage().startsWith("java.lang.IllegalStateException: snare-crash"));
        assertTrue(refused.isEmpty());
        String tombstone = new String(Files.readAllBytes(new File(Session.getInstance().getTombstonePath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(tombstone.startsWith("****************Tombstone****************\njava.lang.IllegalStateException: snare-crash"));
        assertTrue(tombstone.contains("Crash type\njava\n"));
        assertTrue(tombstone.contains("Thread name\nsnare-crashing\n"));
        assertTrue(tombstone.contains("\"uuid\":\"" + Session.getInstance().getUuid() + "\""));
    }

    @Test
    public void aConfigNeedsAReporterAndADefaultStrategyNeedsAName() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            new SnareConfig.Builder(context, null).build();
            fail();
        } catch (RuntimeException expected) {
            assertEquals("need set reporter!!!", expected.getMessage());
        }
        try {
            new SnareConfig.Builder(context, new Reporter() {
                @Override
                public void report(CrashInfo info) {
                }
            }).setStrategy(new DefaultStrategy()).build();
            fail();
        } catch (RuntimeException expected) {
            assertEquals("DefaultStrategy need set name!!!", expected.getMessage());
        }
    }
}
