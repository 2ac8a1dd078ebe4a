/*
 * Checks the services obtained from ServiceLocator on Robolectric. ServiceRequester hands a
 * delivered value to subscribers of the same key: subscribing by Class and delivering by the class
 * name reach the same subscribers. It drops a subscriber bound to an Activity once that Activity
 * is destroyed. ServiceRegistry accepts listeners through its list or its notifier, and an
 * unregistered interface yields a proxy instead of null. setUp initializes BaseManager, ExtendImpl
 * and WrapperRegistry before each test.
 */
package com.sankuai.xm.base.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.base.callback.ResultCallback;
import com.sankuai.xm.base.extendimpl.ExtendImpl;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.extendwrapper.WrapperRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {

    interface Clock {
        Long now();
    }

    interface Bound {
    }

    /**
     * Same shape as Clock but a separate type, so the registry keeps its listeners apart.
     */
    interface Ticker {
        Long now();
    }

    /**
     * Records one result. The latch and the volatile field let the test thread see a value
     * delivered on another thread.
     */
    static class Received implements ResultCallback<String> {
        final CountDownLatch got = new CountDownLatch(1);
        volatile String value;

        @Override
        public void onResult(String result) {
            value = result;
            got.countDown();
        }
    }

    @Before
    public void setUp() {
        BaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        ExtendImpl.getInstance().init(RuntimeEnvironment.getApplication(), (short) 1);
        WrapperRegistry.initTargets(ExtendImpl.getInstance());
    }

    @Test
    public void deliveredValueReachesTheSubscriber() throws Exception {
        Received received = new Received();
        ServiceLocator.get(ServiceRequester.class).request(Clock.class).subscribe((ResultCallback) received);
        // Delivering by class name reaches the subscription made with the Class.
        ServiceLocator.get(ServiceRequester.class).request(Clock.class.getName()).deliver("tick");
        assertTrue(received.got.await(5, TimeUnit.SECONDS));
        assertEquals("tick", received.value);
    }

    @Test
    public void subscriberBoundToAnActivityIsDroppedWhenItIsDestroyed() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start();
        Received received = new Received();
        ServiceLocator.get(ServiceRequester.class).request(Bound.class).withContext(controller.get()).subscribe((ResultCallback) received);
        // The activity is destroyed before delivery, so the bound subscriber must not receive the
        // late value.
        controller.stop().destroy();
        ServiceLocator.get(ServiceRequester.class).request(Bound.class.getName()).deliver("late");
        // Absence can only be shown by waiting, here for 500 ms.
        assertFalse(received.got.await(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void notifierReachesTheListenersAddedUntilRemoved() throws Exception {
        ServiceRegistry registry = ServiceLocator.get(ServiceRegistry.class);
        Ticker first = new Ticker() {
            @Override
            public Long now() {
                return 1L;
            }
        };
        Ticker second = new Ticker() {
            @Override
            public Long now() {
                return 2L;
            }
        };
        // first joins through the list and second through the notifier. Once first is removed,
        // only second should be visited.
        registry.getListeners(Ticker.class).add(first);
        registry.notifier(Ticker.class).register(second);
        registry.getListeners(Ticker.class).remove(first);
        final List<Long> seen = new CopyOnWriteArrayList<>();
        final CountDownLatch visited = new CountDownLatch(1);
        registry.getNotifier(Ticker.class).forEach(new CollectionUtils.Visitor<Ticker>() {
            @Override
            public boolean visit(Ticker clock) {
                seen.add(clock.now());
                visited.countDown();
                return false;
            }
        });
        assertTrue(visited.await(5, TimeUnit.SECONDS));
        // The latch only proves one visit. The pause gives any further visit time to land before
        // seen is compared.
        Thread.sleep(100);
        assertEquals(Collections.singletonList(2L), seen);
    }

    @Test
    public void unregisteredServicesAreNoOpProxiesAndClassesAreRefused() {
        // Nothing provides Clock, so the returned proxy is expected to do nothing and return null.
        assertNull(ServiceLocator.get(Clock.class).now());
        try {
            // String is a class, not an interface, and is refused.
            ServiceLocator.get(String.class);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
