package com.sankuai.xm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private ImTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new ImTestEnv();
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    private static TextMessage text(String text, long to) {
        TextMessage message = new TextMessage();
        message.setText(text);
        message.setSessionId(SessionId.obtain(to, 0, 1, (short) 1, (short) 0));
        return message;
    }

    @Test
    public void textGoesToThePeerAndTheAnswerComesBack() throws Exception {
        env.login(1001, "t1");
        ImTestEnv.Peer peer = env.new Peer(1002, "t2");
        final List<Integer> statuses = new CopyOnWriteArrayList<>();
        final CountDownLatch sent = new CountDownLatch(1);
        final boolean[] preSend = new boolean[1];
        assertEquals(0, IMClient.getInstance().sendMessage(text("hello", 1002), false, new IMClient.SendMessageCallback() {
            @Override
            public void onSuccess(IMMessage message) {
                sent.countDown();
            }

            @Override
            public void onFailure(IMMessage message, int code) {
            }

            @Override
            public void onStatusChanged(IMMessage message, int status) {
                statuses.add(status);
            }

            @Override
            public void onPreSend(IMMessage message, Callback<IMMessage> callback) {
                preSend[0] = true;
                ((TextMessage) message).setText("hello!");
                callback.onSuccess(message);
            }
        }));
        ImTestEnv.await(sent);
        assertTrue(preSend[0]);
        assertEquals(3, (int) statuses.get(0));
        assertEquals(5, (int) statuses.get(statuses.size() - 1));
        IMMessage got = peer.nextMessage();
        assertNotNull(got);
        assertEquals("hello!", ((TextMessage) got).getText());
        assertEquals(1001, got.getFromUid());

        final CountDownLatch received = new CountDownLatch(1);
        final List<IMMessage> inbox = new CopyOnWriteArrayList<>();
        IMClient.getInstance().addReceiveMessageListener((short) -1, new IMClient.ReceiveMessageListener() {
            @Override
            public void onMessagesReceived(List<IMMessage> messages, boolean isOffline) {
                inbox.addAll(messages);
                received.countDown();
            }
        });
        TextMessage answer = text("hi there", 1001);
        answer.setToUid(1001);
        peer.send(answer);
        ImTestEnv.await(received);
        assertEquals("hi there", ((TextMessage) inbox.get(0)).getText());
        assertEquals(1002, inbox.get(0).getChatId());

        final CountDownLatch listed = new CountDownLatch(1);
        final List<Session> sessions = new CopyOnWriteArrayList<>();
        IMClient.getInstance().getAllSessions(new IMClient.ResultCallback<List<Session>>() {
            @Override
            public void onResult(List<Session> result) {
                sessions.addAll(result);
                listed.countDown();
            }
        });
        ImTestEnv.await(listed);
        assertEquals(1, sessions.size());
        assertEquals(1, sessions.get(0).getUnreadCount());
        assertEquals("hi there", ((TextMessage) sessions.get(0).getMessage()).getText());
    }

    static class Outcome implements IMClient.SendMessageCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile int code = -1;
        volatile boolean preSent;

        @Override
        public void onSuccess(IMMessage message) {
            code = 0;
            done.countDown();
        }

        @Override
        public void onFailure(IMMessage message, int code) {
            this.code = code;
            done.countDown();
        }

        @Override
        public void onStatusChanged(IMMessage message, int status) {
        }

        @Override
        public void onPreSend(IMMessage message, Callback<IMMessage> callback) {
            preSent = true;
            callback.onSuccess(message);
        }

        int await() throws InterruptedException {
            ImTestEnv.await(done);
            return code;
        }
    }

    @Test
    public void unsendableRefusedAndUnansweredMessagesFail() throws Exception {
        env.login(1101, "t1");
        Outcome empty = new Outcome();
        IMClient.getInstance().sendMessage(text("  ", 1002), false, empty);
        assertEquals(10019, empty.await());
        assertTrue(!empty.preSent);

        Outcome vetoed = new Outcome();
        IMClient.getInstance().sendMessage(text("no", 1002), false, new Outcome() {
            @Override
            public void onPreSend(IMMessage message, Callback<IMMessage> callback) {
                callback.onFailure(77, "vetoed");
            }

            @Override
            public void onFailure(IMMessage message, int code) {
                vetoed.onFailure(message, code);
            }
        });
        assertEquals(77, vetoed.await());

        Outcome unknown = new Outcome();
        IMClient.getInstance().sendMessage(text("who?", 4242), false, unknown);
        assertEquals(404, unknown.await());
    }
}
