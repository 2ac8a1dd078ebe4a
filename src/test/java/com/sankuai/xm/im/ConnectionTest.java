package com.sankuai.xm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.im.connection.ConnectionStatus;
import com.sankuai.xm.login.LoginManager;
import com.sankuai.xm.login.manager.lvs.LvsAddress;
import com.sankuai.xm.login.manager.lvs.LvsProcessor;
import com.sankuai.xm.network.setting.NetworkSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private ImTestEnv env;
    private final Events events = new Events();

    static class Events extends ImTestEnv.Connect {
        final List<String> seen = new CopyOnWriteArrayList<>();
        volatile CountDownLatch next = new CountDownLatch(1);
        volatile String awaited = "";

        private void add(String event) {
            seen.add(event);
            if (event.startsWith(awaited)) {
                next.countDown();
            }
        }

        void expect(String event) {
            awaited = event;
            next = new CountDownLatch(1);
            for (String s : seen) {
                if (s.startsWith(event)) {
                    next.countDown();
                }
            }
        }

        @Override
        public void onConnected(long uid, String token, String sessionId, String ticket) {
            add("connected " + uid + " " + token);
        }

        @Override
        public void onStatusChanged(ConnectionStatus status) {
            add(status.name());
        }

        @Override
        public void onAuthError(int code) {
            add("auth " + code);
        }

        @Override
        public void onLogoff(boolean byLogout) {
            add("logoff " + byLogout);
        }

        @Override
        public void onKickedOut(long uid, int reason) {
            add("kicked " + uid + " " + reason);
        }
    }

    @Before
    public void setUp() throws Exception {
        env = new ImTestEnv();
        IMClient.getInstance().addConnectListener(events);
    }

    @After
    public void tearDown() throws Exception {
        IMClient.getInstance().removeConnectListener(events);
        env.stop();
    }

    @Test
    public void loginKeepsTheLinkThroughADropUntilKickedOff() throws Exception {
        IMClient.getInstance().setPushToken("push-2001");
        env.login(2001, "secret");
        ImTestEnv.eventually(() -> env.im.pushTokens.contains("push-2001"));
        assertTrue(events.seen.contains("connected 2001 ck-2001"));
        assertEquals(2001, IMClient.getInstance().getUid());
        ImTestEnv.eventually(() -> env.im.uris.contains(131093));

        events.seen.clear();
        events.expect("CONNECTED");
        env.im.dropConnections();
        ImTestEnv.await(events.next);
        assertEquals(ConnectionStatus.DISCONNECTED.name(), events.seen.get(0));
        assertTrue(events.seen.contains(ConnectionStatus.CONNECTING.name()));

        events.expect("kicked");
        env.im.kick(2001, (short) 5);
        ImTestEnv.await(events.next);
        assertTrue(events.seen.contains("kicked 2001 5"));
        ImTestEnv.eventually(() -> events.seen.contains(ConnectionStatus.KICKOFF.name()));
        ImTestEnv.eventually(() -> !LoginManager.getInstance().isLoggedIn());
        ImTestEnv.eventually(() -> !env.im.isOnline(2001));
    }

    @Test
    public void aWrongTokenIsRefusedAndLogoutEndsTheSession() throws Exception {
        env.im.addUser(2101, "right");
        events.expect("auth");
        IMClient.getInstance().connect(2101, "wrong");
        ImTestEnv.await(events.next);
        assertTrue(events.seen.contains("auth 1"));
        assertTrue(events.seen.contains(ConnectionStatus.AUTH_FAILURE.name()));
        assertFalse(IMClient.getInstance().isLoggedIn());

        env.im.addPassport("zhang.san", "pw", 2102);
        events.expect("connected 2102");
        IMClient.getInstance().connect("zhang.san", "pw");
        ImTestEnv.await(events.next);
        assertEquals(2102, IMClient.getInstance().getUid());

        events.expect("logoff");
        IMClient.getInstance().logout(0);
        ImTestEnv.await(events.next);
        assertTrue(events.seen.contains("logoff true"));
        ImTestEnv.eventually(() -> env.im.uris.contains(196724));
    }

    @Test
    public void aLoginWithNoAddressIsToldDisconnected() throws Exception {
        NetworkSetting.ENV_TEST.setLvsAddresses(null);
        new LvsProcessor().saveCachedAddresses(new ArrayList<LvsAddress>());
        events.expect("DISCONNECTED");
        IMClient.getInstance().connect(2201, "t1");
        ImTestEnv.await(events.next);
        assertEquals(Arrays.asList("CONNECTING", "DISCONNECTED"), events.seen);
    }
}
