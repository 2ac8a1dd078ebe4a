/*
 * Runs IoTaskScheduler and ThreadPoolWrapper under Robolectric. Twenty tasks queued under type 7
 * must all finish within five seconds, in submission order, and the first must run on a thread
 * named with the type-7 prefix. The wrapper must run a repeating task at least three times once
 * the extension instance and wrapper targets are initialised.
 */
package com.sankuai.xm.threadpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.base.extendimpl.ExtendImpl;
import com.sankuai.xm.extendwrapper.ThreadPoolWrapper;
import com.sankuai.xm.extendwrapper.WrapperRegistry;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IoTaskSchedulerTest {

    @Test
    public void tasksOfOneTypeRunInOrderOnTheirNamedPool() throws Exception {
        // The lists are synchronized because the tasks append to them from pool threads, while the
        // test thread reads them afterwards.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final List<String> threads = Collections.synchronizedList(new ArrayList<String>());
        // One count per task, so the await below returns false if any of the twenty has not run
        // within five seconds.
        final CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            final int n = i;
            IoTaskScheduler.getInstance().execute(7, new Runnable() {
                @Override
                public void run() {
                    order.add(n);
                    threads.add(Thread.currentThread().getName());
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 20; i++) {
            // Each index matches only if the type-7 tasks ran one after another in the order they
            // were submitted.
            assertEquals(i, (int) order.get(i));
        }
        assertTrue(threads.get(0), threads.get(0).startsWith("xm_t_task_7"));
        assertEquals("xm_p_io", ThreadPools.poolName("io"));
    }

    @Test
    public void wrapperRunsRepeatingTasksOnTheSdkPool() throws Exception {
        ExtendImpl.getInstance().init(RuntimeEnvironment.getApplication(), (short) 1);
        WrapperRegistry.initTargets(ExtendImpl.getInstance());
        // With a 30 ms period, three ticks take about 90 ms, well inside the five-second wait.
        final CountDownLatch ticks = new CountDownLatch(3);
        ThreadPoolWrapper.getInstance().scheduleRepeating(new Runnable() {
            @Override
            public void run() {
                ticks.countDown();
            }
        }, 30L);
        assertTrue(ticks.await(5, TimeUnit.SECONDS));
    }
}
