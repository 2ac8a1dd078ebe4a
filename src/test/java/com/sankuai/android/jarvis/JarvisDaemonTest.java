/*
 * Checks that JarvisExecutors names pool threads after the given name with a #index suffix, names
 * a single thread exactly as given and rejects an empty name, and that
 * DaemonManager.isSupportedDevice turns down an H60 model while accepting another.
 */
package com.sankuai.android.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sankuai.android.mtdaemon.DaemonManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Named thread pools, and the devices the keep-alive daemon refuses. */
@RunWith(RobolectricTestRunner.class)
public class JarvisDaemonTest {

    @Test
    public void poolThreadsCarryTheirNameAndAnEmptyNameIsRefused() throws Exception {
        ExecutorService pool = JarvisExecutors.newFixedThreadPool("io", 2);
        // The first task in a fresh two-thread pool is expected on the thread named io#0; the
        // five-second get keeps a hung pool from blocking the test.
        String first = pool.submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS);
        pool.shutdown();
        assertEquals("io#0", first);
        assertEquals("worker", JarvisExecutors.newThread2("worker", () -> { }).getName());
        try {
            JarvisExecutors.newSingleThreadExecutor("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void daemonSkipsH60Models() {
        // ShadowBuild changes Build.MODEL inside the test, so each call sees the model set just
        // before it.
        ShadowBuild.setModel("H60-L01");
        assertFalse(DaemonManager.isSupportedDevice());
        ShadowBuild.setModel("MI 8");
        assertTrue(DaemonManager.isSupportedDevice());
    }
}
