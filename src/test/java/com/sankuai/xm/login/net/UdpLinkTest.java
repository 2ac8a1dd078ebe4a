package com.sankuai.xm.login.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.base.extendimpl.ExtendImpl;
import com.sankuai.xm.extendwrapper.WrapperRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UdpLinkTest {
    @Before
    public void setUp() {
        BaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        WrapperRegistry.initTargets(ExtendImpl.getInstance());
    }

    @Test
    public void datagramReadOnAConnectedLinkReachesTheListener() throws Exception {
        final List<byte[]> packets = new CopyOnWriteArrayList<>();
        LinkListener listener = new LinkListener() {
            @Override
            public void onConnected(int linkId, int code) {
            }

            @Override
            public void onError(int error, int code) {
            }

            @Override
            public void onClose(int linkId, int reason, int code) {
            }

            @Override
            public void onPacket(int linkId, byte[] packet) {
                packets.add(packet);
            }
        };
        try (Selector selector = Selector.open(); DatagramChannel peer = DatagramChannel.open()) {
            peer.bind(new InetSocketAddress("127.0.0.1", 0));
            UdpLink link = new UdpLink(1, selector, listener);
            link.connect("127.0.0.1", ((InetSocketAddress) peer.getLocalAddress()).getPort());
            link.send(null, new byte[]{1}, 0, 1);
            ByteBuffer hello = ByteBuffer.allocate(16);
            SocketAddress from = peer.receive(hello);
            peer.send(ByteBuffer.wrap(new byte[]{7, 8, 9}), from);

            for (int i = 0; i < 50 && packets.isEmpty(); i++) {
                if (selector.select(100) > 0) {
                    for (SelectionKey key : selector.selectedKeys()) {
                        ((Link) key.attachment()).onRead();
                    }
                    selector.selectedKeys().clear();
                }
            }
            assertEquals(1, packets.size());
            assertArrayEquals(new byte[]{7, 8, 9}, packets.get(0));
            link.close(false, 0);
        }
    }
}
