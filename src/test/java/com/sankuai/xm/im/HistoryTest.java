/*
 * Checks that history for a peer chat is paged from the server newest first and that fetched
 * messages are kept locally. A second device of user 4001 sends five texts before the IMClient
 * login, so the client holds none of them at first. Page collects one history callback and is
 * waited on through its latch.
 */
package com.sankuai.xm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.session.SessionId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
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
     * Assumes every message is a TextMessage; any other type would throw ClassCastException inside
     * onSuccess. hasMore and code are plain fields, read only after the latch await, which makes
     * the writes visible to the test thread.
     */
    static class Page implements HistoryController.HistoryMessageCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final List<String> texts = new ArrayList<>();
        final List<IMMessage> messages = new ArrayList<>();
        boolean hasMore;
        int code;

        @Override
        public void onSuccess(SessionId sessionId, List<IMMessage> list, boolean more) {
            for (IMMessage message : list) {
                texts.add(((TextMessage) message).getText());
            }
            messages.addAll(list);
            hasMore = more;
            done.countDown();
        }

        @Override
        public void onFailure(int code, String reason) {
            this.code = code;
            done.countDown();
        }
    }

    @Test
    public void historyComesPageByPageFromTheServerAndIsKept() throws Exception {
        ImTestEnv.Peer otherDevice = env.new Peer(4001, "t1");
        env.im.addUser(4002, "t2");
        for (int i = 1; i <= 5; i++) {
            TextMessage message = new TextMessage();
            message.setText("m" + i);
            message.setSessionId(SessionId.obtain(4002, 0, 1, (short) 1, (short) 0));
            otherDevice.send(message);
            // Spaces the five sends a few milliseconds apart.
            Thread.sleep(3);
        }
        env.login(4001, "t1");
        SessionId chat = SessionId.obtain(4002, 0, 1, (short) 1, (short) 0);
        Page newest = new Page();
        // Starting at 0 with a limit of 3 asks for the newest page: m5, m4, m3, with more left.
        IMClient.getInstance().getHistoryMessages(chat, 0, 3, true, newest);
        ImTestEnv.await(newest.done);
        assertEquals("[m5, m4, m3]", newest.texts.toString());
        assertTrue(newest.hasMore);
        // Direction 1 is expected because this user sent the message from its other device.
        assertEquals(1, newest.messages.get(0).getDirection());

        Page older = new Page();
        // Continues before m3. Only two messages remain, fewer than the limit of 10, so hasMore is
        // false.
        IMClient.getInstance().getHistoryMessages(chat, newest.messages.get(2).getMsgId(), 10, true, older);
        ImTestEnv.await(older.done);
        assertEquals("[m2, m1]", older.texts.toString());
        assertFalse(older.hasMore);

        final List<IMMessage> local = new ArrayList<>();
        final CountDownLatch loaded = new CountDownLatch(1);
        // Reads the local store from the send time of m4; three stored messages are expected.
        IMClient.getInstance().getLocalMessages(chat, newest.messages.get(1).getSts(), 10, new IMClient.ResultCallback<List<IMMessage>>() {
            @Override
            public void onResult(List<IMMessage> result) {
                local.addAll(result);
                loaded.countDown();
            }
        });
        ImTestEnv.await(loaded);
        assertEquals(3, local.size());
    }
}
