/*
 * Exercises two server-driven features of the IM client against the test environment. A notice
 * pushed by the fake IM server must reach a registered notice listener with its type, data and
 * channel intact. vCard queries must be answered from the info server once, and after that without
 * a new HTTP request. The Card callback turns each asynchronous query into a latch that a test
 * awaits before it reads the card or the failure code.
 */
package com.sankuai.xm.im;

import static org.junit.Assert.assertEquals;

import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.vcard.VCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class NoticeAndVCardTest {
    private ImTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = new ImTestEnv();
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    @Test
    public void aServerNoticeReachesTheNoticeListeners() throws Exception {
        env.login(5001, "t1");
        // Listener callbacks may come on another thread, so a copy-on-write list is used and the
        // test polls it.
        final List<IMNotice> notices = new CopyOnWriteArrayList<>();
        IMClient.getInstance().addNoticeListener(new IMClient.NoticeListener() {
            @Override
            public void onReceivedNotices(List<IMNotice> list) {
                notices.addAll(list);
            }
        });
        env.im.notice(5001, 7, "{\"job\":42}", (short) 2);
        ImTestEnv.eventually(() -> !notices.isEmpty());
        assertEquals(7, notices.get(0).getType());
        assertEquals("{\"job\":42}", notices.get(0).getData());
        assertEquals(2, notices.get(0).getChannel());
    }

    /**
     * Both callbacks count the latch down, so await returns on success and on failure alike. The
     * volatile fields are written on the callback thread and read on the test thread.
     */
    static class Card implements Callback<VCard> {
        final CountDownLatch done = new CountDownLatch(1);
        volatile VCard card;
        volatile int code;

        @Override
        public void onSuccess(VCard data) {
            card = data;
            done.countDown();
        }

        @Override
        public void onFailure(int code, String message) {
            this.code = code;
            done.countDown();
        }
    }

    @Test
    public void vCardsComeFromTheInfoServerAndAreKept() throws Exception {
        env.login(5101, "t1");
        env.im.setVCard(5102, 1, "Li Si", "http://img/5102.png");
        Card first = new Card();
        IMClient.getInstance().queryVCard(5102, (short) 1, first);
        ImTestEnv.await(first.done);
        assertEquals("Li Si", first.card.name);
        assertEquals("http://img/5102.png", first.card.avatarUrl);

        // The server's card is changed and the HTTP request count is taken before the second
        // query. An unchanged name and an unchanged count show that the kept copy answered.
        env.im.setVCard(5102, 1, "renamed", "");
        int requests = env.http.requests.get();
        Card again = new Card();
        IMClient.getInstance().queryVCard(5102, (short) 1, again);
        ImTestEnv.await(again.done);
        assertEquals("Li Si", again.card.name);
        assertEquals(requests, env.http.requests.get());

        // A uid with no card set on the server must end in onFailure with code 404, not in
        // onSuccess.
        Card unknown = new Card();
        IMClient.getInstance().queryVCard(5199, (short) 3, unknown);
        ImTestEnv.await(unknown.done);
        assertEquals(404, unknown.code);
    }
}
