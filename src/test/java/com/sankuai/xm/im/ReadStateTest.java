/*
 * Covers read state in both directions through the fake IM server and a second, logged-in peer
 * connection. The first test has the peer send a receipt-requesting message and checks that the
 * unread count rises to 1 and falls to 0 after readSessions, and that a receipt and a sync-read go
 * out. It then turns a receipt from the peer into a Receipt listener event. The second test covers
 * opposite packets for a peer chat, read counts for a group message and a timestamp for a
 * category-3 session. Packets the client sends are taken from the peer's queue with next(uri) and
 * decoded with the matching packet class.
 */
package com.sankuai.xm.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sankuai.xm.im.connection.PacketHandler;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.message.bean.Receipt;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.message.opposite.GroupOppositeController;
import com.sankuai.xm.im.message.opposite.OppositeController;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.session.entry.UnreadEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ReadStateTest {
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
     * Builds a text message addressed to the given session without sending it.
     */
    private static TextMessage text(String text, SessionId to) {
        TextMessage message = new TextMessage();
        message.setText(text);
        message.setSessionId(to);
        return message;
    }

    /**
     * Sends with the second flag false and blocks on the outcome, so a nonzero code fails the
     * test. The same message is returned so that ids set during the send, such as getMsgId, can be
     * read afterwards.
     */
    private static IMMessage sendAndWait(IMMessage message) throws Exception {
        MessagingTest.Outcome outcome = new MessagingTest.Outcome();
        IMClient.getInstance().sendMessage(message, false, outcome);
        assertEquals(0, outcome.await());
        return message;
    }

    @Test
    public void readingASessionClearsItsUnreadAndAnswersReceipts() throws Exception {
        env.login(3001, "t1");
        ImTestEnv.Peer peer = env.new Peer(3002, "t2");
        // The logged-in user sees the chat under the peer's uid 3002, while the peer addresses its
        // messages to 3001 below.
        final SessionId chat = SessionId.obtain(3002, 0, 1, (short) 1, (short) 0);
        final List<Integer> unread = new CopyOnWriteArrayList<>();
        IMClient.getInstance().addSessionChangeListener((short) 0, new IMClient.SessionChangeListener() {
            @Override
            public void onSessionChanged(List<Session> sessions) {
            }

            @Override
            public void onUnreadChanged(List<UnreadEntry> entries) {
                // Only the first entry of each change is recorded. This test has a single session,
                // so that entry is the chat's count.
                unread.add(entries.get(0).getUnreadCount());
            }
        });
        TextMessage asking = text("read me", SessionId.obtain(3001, 0, 1, (short) 1, (short) 0));
        asking.setReceipt(true);
        long askingId = peer.send(asking);
        // Receiving the receipt-requesting message must raise the unread count to 1 before the
        // session is read.
        ImTestEnv.eventually(() -> unread.contains(1));
        IMClient.getInstance().readSessions(Collections.singletonList(chat), null);
        // The most recent recorded count must be 0, not just any earlier one.
        ImTestEnv.eventually(() -> unread.get(unread.size() - 1) == 0);
        PacketHandler.ReceiptPacket receipt = new PacketHandler.ReceiptPacket();
        // Reading the session must send the peer a receipt that names the received message and
        // this user, 3001, as sender.
        receipt.decode(peer.next(PacketHandler.URI_RECEIPT));
        assertEquals(askingId, receipt.msgId);
        assertEquals(3001, receipt.fromUid);
        // Reading also sends a sync-read packet, which the test checks through the URIs the fake
        // server has seen.
        ImTestEnv.eventually(() -> env.im.uris.contains(PacketHandler.URI_SYNC_READ));

        final List<Receipt> counts = new CopyOnWriteArrayList<>();
        IMClient.getInstance().addReceiptListener(new IMClient.ReceiptListener() {
            @Override
            public void onReceiptUpdated(Receipt r) {
                counts.add(r);
            }

            @Override
            public void onMessageStatusChanged(IMMessage message) {
            }
        });
        TextMessage mine = text("did you read it?", chat);
        mine.setReceipt(true);
        sendAndWait(mine);
        // The peer answers with a hand-built receipt carrying both the id and the uuid of the sent
        // message. The client must report this as one read and zero unread.
        PacketHandler.ReceiptPacket read = new PacketHandler.ReceiptPacket();
        read.msgId = mine.getMsgId();
        read.msgUuid = mine.getMsgUuid();
        read.fromUid = 3002;
        read.category = 1;
        peer.write(read.encode());
        ImTestEnv.eventually(() -> !counts.isEmpty());
        assertEquals(mine.getMsgUuid(), counts.get(0).getMsgUuid());
        assertEquals(1, counts.get(0).getReceiptCount());
        assertEquals(0, counts.get(0).getUnReceiptCount());
    }

    @Test
    public void readStatesGoBetweenReaderAndSender() throws Exception {
        env.login(3101, "t1");
        ImTestEnv.Peer peer = env.new Peer(3102, "t2");
        final SessionId chat = SessionId.obtain(3102, 0, 1, (short) 1, (short) 0);
        final List<Long> readByPeer = new CopyOnWriteArrayList<>();
        IMClient.getInstance().addOppositeChangeListener((short) 0, new OppositeController.OnOppositeChangeListener() {
            @Override
            public void onOppositeChanged(List<Long> msgIds, List<Long> changed) {
                readByPeer.addAll(changed);
            }

            @Override
            public void onOppositeConfigChanged() {
            }
        });
        IMMessage mine = sendAndWait(text("mine", chat));
        // Simulates the peer reporting that it read this message, with chatId set to the logged-in
        // user's uid 3101.
        PacketHandler.OppositePacket peerRead = new PacketHandler.OppositePacket();
        peerRead.category = 1;
        peerRead.chatId = 3101;
        peerRead.msgIds = new long[]{mine.getMsgId()};
        peer.write(peerRead.encode());
        ImTestEnv.eventually(() -> readByPeer.contains(mine.getMsgId()));
        // After the packet, the stored copy of the message, looked up with category 1, must show
        // opposite status 1.
        assertEquals(1, IMClient.getInstance().queryMessage(1, mine.getMsgId(), false).getMsgOppositeStatus());

        long theirs = peer.send(text("theirs", SessionId.obtain(3101, 0, 1, (short) 1, (short) 0)));
        // Marking the peer's message read must send it an opposite packet that lists exactly that
        // id, with 3101 as reader.
        IMClient.getInstance().markPeerMessagesRead(chat, Collections.singletonList(theirs));
        PacketHandler.OppositePacket told = new PacketHandler.OppositePacket();
        told.decode(peer.next(PacketHandler.URI_OPPOSITE));
        assertArrayEquals(new long[]{theirs}, told.msgIds);
        assertEquals(3101, told.readerUid);

        // Creates group 3100 with three members: this user, the peer and 3103.
        env.im.addGroup(3100, 3101L, 3102L, 3103L);
        final SessionId group = SessionId.obtain(3100, 0, 2, (short) 1, (short) 0);
        final CountDownLatch acked = new CountDownLatch(1);
        IMClient.getInstance().addGroupOppositeChangeListener((short) 0, new GroupOppositeController.OnGroupOppositeChangeListener() {
            @Override
            public void onReceiveOppositeInfo(List<GroupOppositeController.OppositeInfo> list) {
            }

            @Override
            public void onSendOppositeRes(int result, List<Long> msgIds) {
                // Only a successful result with a non-empty id list releases the latch, so the
                // await below waits for an accepted report.
                if (result == 0 && !msgIds.isEmpty()) {
                    acked.countDown();
                }
            }

            @Override
            public void onOppositeConfigChanged() {
            }
        });
        TextMessage toGroup = text("all", group);
        toGroup.setToUid(3100);
        long groupMsg = peer.send(toGroup);
        final IMMessage[] got = new IMMessage[1];
        // The group message arrives asynchronously, so the lookup is retried until it returns a
        // stored message. The one-element array carries the message out of the lambda, which can
        // only capture effectively final locals.
        ImTestEnv.eventually(() -> (got[0] = IMClient.getInstance().queryMessage(2, groupMsg, false)) != null);
        IMClient.getInstance().markGroupMessagesRead(group, Collections.<Message>singletonList(got[0]));
        ImTestEnv.await(acked);
        PacketHandler.OppositePacket counts = new PacketHandler.OppositePacket();
        counts.decode(peer.next(PacketHandler.URI_OPPOSITE));
        // The peer receives one read and one unread for its group message.
        assertEquals(groupMsg, counts.msgIds[0]);
        assertEquals(1, counts.readCounts[0]);
        assertEquals(1, counts.unreadCounts[0]);

        // Marking a category-3 session read sends an opposite packet with category 3 and the given
        // timestamp as sts.
        IMClient.getInstance().markPubMessagesRead(SessionId.obtain(3102, 0, 3, (short) 0, (short) 0), 12345L);
        PacketHandler.OppositePacket pub = new PacketHandler.OppositePacket();
        pub.decode(peer.next(PacketHandler.URI_OPPOSITE));
        assertEquals(3, pub.category);
        assertEquals(12345L, pub.sts);
        assertNotNull(pub);
    }
}
