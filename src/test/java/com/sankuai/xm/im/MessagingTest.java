/*
 * Exercises sending and receiving through IMClient against the loopback servers, with an
 * ImTestEnv.Peer as the other user. The tests cover a text round trip with the pre-send hook,
 * refused and failing sends, offline delivery and a lost push being pulled, an image uploaded
 * before its message, and session listing, filtering and deletion. Outcome and MediaOutcome turn
 * send callbacks into a latch and a result code, and sessions() turns getAllSessions into a list.
 * Each test either logs in first or has the peer send before the login, then waits with
 * ImTestEnv.await or eventually.
 */
package com.sankuai.xm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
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

    /**
     * A one-to-one text for user to. The session id carries to as its chat id, which Peer.send
     * also uses as the default receiver.
     */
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
        // A one-element array lets the anonymous callback set a value the test reads afterwards.
        final boolean[] preSend = new boolean[1];
        // 0 means the send was accepted; the outcome arrives through the callbacks.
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
                // Changes the text before passing the message on. The peer must receive "hello!",
                // so the message given to callback.onSuccess is the one that is sent.
                preSend[0] = true;
                ((TextMessage) message).setText("hello!");
                callback.onSuccess(message);
            }
        }));
        ImTestEnv.await(sent);
        assertTrue(preSend[0]);
        // The status list must begin with 3 and end with 5.
        assertEquals(3, (int) statuses.get(0));
        assertEquals(5, (int) statuses.get(statuses.size() - 1));
        // Blocks up to 10 seconds for the push; null would mean it never came.
        IMMessage got = peer.nextMessage();
        assertNotNull(got);
        assertEquals("hello!", ((TextMessage) got).getText());
        assertEquals(1001, got.getFromUid());

        final CountDownLatch received = new CountDownLatch(1);
        final List<IMMessage> inbox = new CopyOnWriteArrayList<>();
        // Registered before the peer sends, so the push is not missed.
        IMClient.getInstance().addReceiveMessageListener((short) -1, new IMClient.ReceiveMessageListener() {
            @Override
            public void onMessagesReceived(List<IMMessage> messages, boolean isOffline) {
                inbox.addAll(messages);
                received.countDown();
            }
        });
        peer.send(text("hi there", 1001));
        ImTestEnv.await(received);
        assertEquals("hi there", ((TextMessage) inbox.get(0)).getText());
        // The chat id is the other user, 1002, not the receiver.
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
        // The sent and the received text share one session with 1002. Its unread count of 1 counts
        // only the incoming message, which is also its last message.
        assertEquals(1, sessions.size());
        assertEquals(1, sessions.get(0).getUnreadCount());
        assertEquals("hi there", ((TextMessage) sessions.get(0).getMessage()).getText());
    }

    /**
     * code stays -1 until a callback runs; onSuccess sets it to 0 and onFailure to the reported
     * code. onPreSend passes the message on unchanged and records that it ran.
     */
    static class Outcome implements IMClient.SendMessageCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile int code = -1;
        volatile boolean preSent;
        volatile IMMessage message;

        @Override
        public void onSuccess(IMMessage message) {
            this.message = message;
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

        /**
         * Waits up to 10 seconds and returns the code.
         */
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
        // Whitespace-only text fails with 10019 before the pre-send hook runs.
        assertEquals(10019, empty.await());
        assertTrue(!empty.preSent);

        Outcome vetoed = new Outcome();
        // The anonymous Outcome fails in onPreSend with 77 and forwards onFailure to vetoed, whose
        // latch the test waits on; its own latch is never used.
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
        // User 4242 was never registered, so the send fails with 404.
        assertEquals(404, unknown.await());
    }

    @Test
    public void offlineMessagesArriveAtLoginAndALostOneIsPulled() throws Exception {
        ImTestEnv.Peer peer = env.new Peer(1202, "t2");
        // Registered but not logged in, so the peer's text is held for 1201 as offline.
        env.im.addUser(1201, "t1");
        peer.send(text("while away", 1201));
        final List<String> inbox = new CopyOnWriteArrayList<>();
        // Added before login so the offline delivery is caught.
        IMClient.getInstance().addReceiveMessageListener((short) 0, new IMClient.ReceiveMessageListener() {
            @Override
            public void onMessagesReceived(List<IMMessage> messages, boolean isOffline) {
                for (IMMessage message : messages) {
                    inbox.add(((TextMessage) message).getText());
                }
            }
        });
        env.login(1201, "t1");
        ImTestEnv.eventually(() -> inbox.contains("while away"));
        peer.send(text("one", 1201));
        // The server skips the next push. The test expects "two" not to be pushed, while "three"
        // is.
        env.im.dropPushes = 1;
        peer.send(text("two", 1201));
        peer.send(text("three", 1201));
        ImTestEnv.eventually(() -> inbox.contains("three"));
        assertTrue(!inbox.contains("two"));
        // Gives the client time to notice the missing message. "two" must then be pulled, making
        // four texts in all.
        Thread.sleep(3000);
        ImTestEnv.eventually(() -> inbox.contains("two"));
        assertEquals(4, inbox.size());

        final List<IMMessage> local = new CopyOnWriteArrayList<>();
        final CountDownLatch loaded = new CountDownLatch(1);
        IMClient.getInstance().getLocalMessages(SessionId.obtain(1202, 0, 1, (short) 1, (short) 0), 0, 10,
                new IMClient.ResultCallback<List<IMMessage>>() {
                    @Override
                    public void onResult(List<IMMessage> result) {
                        local.addAll(result);
                        loaded.countDown();
                    }
                });
        ImTestEnv.await(loaded);
        assertEquals(4, local.size());
        assertEquals("three", ((TextMessage) local.get(0)).getText());
        // Newest first: "three" is the fourth message in the chat, so its sequence id is 4.
        assertEquals(4, local.get(0).getMsgSeqid());
    }

    @Test
    public void anImageIsUploadedBeforeItIsSent() throws Exception {
        env.login(1301, "t1");
        // The image upload goes through the HTTP server, which needs this user and token.
        env.http.addUser(1301, "ck-1301");
        ImTestEnv.Peer peer = env.new Peer(1302, "t2");
        java.io.File file = new java.io.File(IMClient.getInstance().getDirPath(4), "photo.jpg");
        // 20000 zero bytes in the client's directory for type 4.
        java.nio.file.Files.write(file.toPath(), new byte[20000]);
        ImageMessage image = new ImageMessage();
        image.setPath(file.getPath());
        image.setName("photo.jpg");
        image.setSessionId(SessionId.obtain(1302, 0, 1, (short) 1, (short) 0));
        final double[] progress = new double[1];
        final Outcome outcome = new Outcome();
        // MediaOutcome forwards the result to outcome and stores the upload progress.
        IMClient.getInstance().sendMessage(image, false, new MediaOutcome(outcome, progress));
        assertEquals(0, outcome.await());
        // The last progress report must cover the whole file.
        assertEquals(1.0, progress[0], 0.001);
        ImageMessage got = (ImageMessage) peer.nextMessage();
        // The peer receives a URL under the server's file path, and the server holds all 20000
        // bytes under the message's token.
        assertTrue(got.getUrl().startsWith(env.http.baseUrl() + "/xs/file/v1/"));
        assertEquals(20000, env.http.file(got.getToken()).length);
    }

    /**
     * onMediaFailure is ignored, so a media failure releases the latch only if onFailure also
     * runs.
     */
    static class MediaOutcome implements IMClient.SendMediaMessageCallback {
        private final Outcome outcome;
        private final double[] progress;

        MediaOutcome(Outcome outcome, double[] progress) {
            this.outcome = outcome;
            this.progress = progress;
        }

        @Override
        public void onProgress(MediaMessage message, double done, double total) {
            // Keeps the last ratio: 20000 of 20000 gives 1.0.
            progress[0] = done / total;
        }

        @Override
        public void onMediaFailure(MediaMessage message, int errorCode) {
        }

        @Override
        public void onSuccess(IMMessage message) {
            outcome.onSuccess(message);
        }

        @Override
        public void onFailure(IMMessage message, int code) {
            outcome.onFailure(message, code);
        }

        @Override
        public void onStatusChanged(IMMessage message, int status) {
        }
    }

    /**
     * Lists all sessions once, waiting up to 10 seconds for the callback.
     */
    private static List<Session> sessions() throws InterruptedException {
        final List<Session> sessions = new CopyOnWriteArrayList<>();
        final CountDownLatch listed = new CountDownLatch(1);
        IMClient.getInstance().getAllSessions(new IMClient.ResultCallback<List<Session>>() {
            @Override
            public void onResult(List<Session> result) {
                sessions.addAll(result);
                listed.countDown();
            }
        });
        ImTestEnv.await(listed);
        return sessions;
    }

    @Test
    public void sessionsAreListedAsConfiguredAndDeletedHereOrOnTheServer() throws Exception {
        env.login(1401, "t1");
        env.im.addUser(1402, "t2");
        env.im.addUser(1403, "t3");
        env.im.addGroup(1400, 1401L, 1402L);
        Outcome first = new Outcome();
        IMClient.getInstance().sendMessage(text("to 1402", 1402), false, first);
        assertEquals(0, first.await());
        Outcome second = new Outcome();
        IMClient.getInstance().sendMessage(text("to 1403", 1403), false, second);
        assertEquals(0, second.await());
        TextMessage group = new TextMessage();
        group.setText("to the group");
        // Category 2, with the receiver uid set to group id 1400, addresses the group.
        group.setSessionId(SessionId.obtain(1400, 0, 2, (short) 1, (short) 0));
        group.setToUid(1400);
        Outcome third = new Outcome();
        IMClient.getInstance().sendMessage(group, false, third);
        assertEquals(0, third.await());
        // Two peer chats and one group chat.
        assertEquals(3, sessions().size());

        java.util.Map<IMSessionConfig.Category, IMSessionConfig.Option> config = new java.util.HashMap<>();
        // With Option(1) for PEER_CHAT, only one peer session is expected: the one with 1403, the
        // later of the two.
        config.put(IMSessionConfig.Category.PEER_CHAT, new IMSessionConfig.Option(1));
        IMClient.getInstance().configSessions(config);
        List<Session> peers = sessions();
        assertEquals(1, peers.size());
        assertEquals(1403, peers.get(0).getSessionId().getChatId());
        // Resets the configuration to an empty map before the deletions and the final listing.
        IMClient.getInstance().configSessions(new java.util.HashMap<IMSessionConfig.Category, IMSessionConfig.Option>());

        // Counts down once for each of the two deletions.
        final CountDownLatch deleted = new CountDownLatch(2);
        // Deleted on the server, which must then record the removed chat as "1401:1403".
        IMClient.getInstance().deleteServerSession(SessionId.obtain(1403, 0, 1, (short) 1, (short) 0), false, new IMCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                deleted.countDown();
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        final SessionId withPeer = SessionId.obtain(1402, 0, 1, (short) 1, (short) 0);
        // Deleted only locally, so the server's removed list must not include it.
        IMClient.getInstance().deleteLocalSession(withPeer, true, new IMCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                deleted.countDown();
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        ImTestEnv.await(deleted);
        assertEquals("[1401:1403]", env.im.removedChats.toString());
        List<Session> left = sessions();
        assertEquals(1, left.size());
        // Only the group session, category 2, remains.
        assertEquals(2, left.get(0).getSessionId().getCategory());
        // After the local deletion, the first message to 1402 can no longer be found.
        assertEquals(null, IMClient.getInstance().queryMessage(1, first.message.getMsgId(), false));
    }
}
