/*
 * Checks three parts of the login layer after BaseManager and the wrapper registry are set up in
 * setUp. LvsProcessor ranks server addresses, changes ranks on success and failure, and caches
 * them. ScheduledTaskQueue runs immediate, delayed and repeating tasks in due order and honors
 * cancel. LinkSpeedLimitHelper flags calls once a count is passed.
 */
package com.sankuai.xm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.base.extendimpl.ExtendImpl;
import com.sankuai.xm.base.proto.protosingal.IntShortStrPacket;
import com.sankuai.xm.extendwrapper.WrapperRegistry;
import com.sankuai.xm.login.manager.lvs.LvsAddress;
import com.sankuai.xm.login.manager.lvs.LvsProcessor;
import com.sankuai.xm.login.net.LinkSpeedLimitHelper;
import com.sankuai.xm.login.net.taskqueue.ScheduledTaskQueue;
import com.sankuai.xm.login.net.taskqueue.base.QueueTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    @Before
    public void setUp() {
        BaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        WrapperRegistry.initTargets(ExtendImpl.getInstance());
    }

    /**
     * The port is narrowed to short, so a value above 32767 would wrap negative; the ports used
     * here are small.
     */
    private static IntShortStrPacket address(String host, int port) {
        IntShortStrPacket packet = new IntShortStrPacket();
        packet.name = host;
        packet.port = (short) port;
        return packet;
    }

    @Test
    public void addressesAreRankedAndDroppedAfterFailures() {
        LvsProcessor lvs = new LvsProcessor();
        // Three primary addresses get ranks 5, 4 and 3 in the order given. The single fallback
        // address gets rank 0 and goes last.
        List<LvsAddress> ranked = lvs.selectAddresses(Arrays.asList(address("a", 1), address("b", 2), address("c", 3)),
                Arrays.asList(address("long", 9)));
        assertEquals(Arrays.asList(5, 4, 3, 0), ranks(ranked));
        assertEquals("long", ranked.get(3).getHost());
        assertTrue(ranked.get(3).isFallback());

        LvsAddress first = ranked.get(0);
        // Raising an address already at rank 5 leaves it at 5.
        lvs.increaseRank(first);
        assertEquals(5, first.getRank());
        // Two decreases in a row move the rank from 5 to only 4.
        lvs.decreaseRank(first);
        lvs.decreaseRank(first);
        assertEquals(4, first.getRank());

        LvsAddress last = ranked.get(2);
        for (int i = 0; i < 3; i++) {
            // Clearing the last failure time before each decrease lets all three decreases count,
            // so the rank-3 address becomes unavailable.
            last.setLastFailTime(0);
            lvs.decreaseRank(last);
        }
        assertTrue(lvs.isUnavailable(last));
        // The fallback address at rank 0 still counts as available.
        assertFalse(lvs.isUnavailable(ranked.get(3)));
        assertEquals("a", lvs.getCachedAddresses().get(0).getHost());

        // Saving a list that holds only the unavailable address leaves no cache, so
        // getCachedAddresses returns null.
        lvs.saveCachedAddresses(new ArrayList<>(Arrays.asList(last)));
        assertNull(lvs.getCachedAddresses());
        // Null primary addresses with an empty fallback list give null instead of a list.
        assertNull(lvs.selectAddresses(null, new ArrayList<IntShortStrPacket>()));
    }

    /**
     * Collects the ranks in list order so the whole ranking can be compared in one assert.
     */
    private static List<Integer> ranks(List<LvsAddress> addresses) {
        List<Integer> ranks = new ArrayList<>();
        for (LvsAddress address : addresses) {
            ranks.add(address.getRank());
        }
        return ranks;
    }

    @Test
    public void queuedTasksRunInDueOrderUntilCancelled() throws Exception {
        // Everything is queued before start. "now" runs at once, "tick" repeats from 100 ms, and
        // "late" is due at 300 ms. "never", due at 50 ms, is cancelled before the queue starts.
        ScheduledTaskQueue queue = new ScheduledTaskQueue();
        final List<String> runs = new CopyOnWriteArrayList<>();
        queue.submitDelayed(task(runs, "late"), 300, false);
        long repeating = queue.submitDelayed(task(runs, "tick"), 100, true);
        long cancelled = queue.submitDelayed(task(runs, "never"), 50, false);
        queue.submit(task(runs, "now"));
        queue.cancel(cancelled);
        // start returns 0 here.
        assertEquals(0, queue.start());
        Thread.sleep(550);
        queue.cancel(repeating);
        // The run count is taken right after the repeating task is cancelled; the final assert
        // requires that nothing runs during the next 250 ms.
        int ticks = runs.size();
        Thread.sleep(250);
        assertEquals("now", runs.get(0));
        assertEquals("tick", runs.get(1));
        assertTrue(runs.contains("late"));
        assertFalse(runs.contains("never"));
        // A "tick" after "late" shows that the repeating task kept being rescheduled past the 300
        // ms task.
        assertTrue(runs.lastIndexOf("tick") > runs.indexOf("late"));
        assertEquals(ticks, runs.size());
    }

    private static QueueTask task(final List<String> runs, final String name) {
        return new QueueTask() {
            @Override
            public void execute() {
                runs.add(name);
            }
        };
    }

    @Test
    public void sendsOverTheRateLimitAreFlagged() {
        LinkSpeedLimitHelper limit = new LinkSpeedLimitHelper(true, 60000, 3);
        // Three checks in a row return 0 and the fourth returns 1.
        assertEquals(0, limit.checkOverLimit() + limit.checkOverLimit() + limit.checkOverLimit());
        assertEquals(1, limit.checkOverLimit());
        limit.reset();
        // reset clears the count, so the next check passes again.
        assertEquals(0, limit.checkOverLimit());
        // With the first argument false, checking returns 0 even with a third argument of 0.
        assertEquals(0, new LinkSpeedLimitHelper(false, 60000, 0).checkOverLimit());
    }
}
