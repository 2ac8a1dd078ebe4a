/*
 * Checks module start-up through InitModule and InitManager. Sync steps run in registration order
 * with their data, and a module whose sync step throws still completes but stays unsynced. Both
 * async steps run, and a second module reusing a registered name is ignored. Each Module logs its
 * steps into the static calls list.
 */
package com.sankuai.xm.base.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.base.extendimpl.ExtendImpl;
import com.sankuai.xm.extendwrapper.WrapperRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InitManagerTest {
    static final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Counts the two onAsyncInit calls the test waits for.
     */
    static final CountDownLatch asyncDone = new CountDownLatch(2);

    static class Module extends InitModule<String> {
        private final String name;
        private final boolean fail;

        Module(String name, boolean fail) {
            this.name = name;
            this.fail = fail;
        }

        @Override
        protected void onSyncInit(String data) {
            calls.add("sync " + name + " " + data);
            if (fail) {
                // Makes module b's sync step fail.
                throw new IllegalStateException("broken");
            }
        }

        @Override
        protected void onAsyncInit(String data) {
            calls.add("async " + name);
            asyncDone.countDown();
        }

        @Override
        protected void onInitComplete(String data) {
            calls.add("complete " + name);
        }

        @Override
        public String getName() {
            return name;
        }
    }

    @Test
    public void modulesInitInOrderAndAFailedOneStaysUnsynced() throws Exception {
        ExtendImpl.getInstance().init(RuntimeEnvironment.getApplication(), (short) 1);
        WrapperRegistry.initTargets(ExtendImpl.getInstance());
        Module a = new Module("a", false);
        Module b = new Module("b", true);
        a.init("one");
        b.init("two");
        // A new module that reuses the name a; the test expects it never to sync.
        new Module("a", false).init("dup");
        InitManager.getInstance().init(a);

        assertEquals("sync a one", calls.get(0));
        assertEquals("sync b two", calls.get(1));
        // Completion is checked only for presence, not for its position among the calls.
        assertTrue(calls.contains("complete a") && calls.contains("complete b"));
        assertTrue(a.isSynced());
        assertFalse(b.isSynced());
        // Async steps may run on another thread, so the test waits up to 5 seconds for both.
        assertTrue(asyncDone.await(5, TimeUnit.SECONDS));
        assertFalse(calls.contains("sync a dup"));
    }
}
