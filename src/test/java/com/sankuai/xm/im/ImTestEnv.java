package com.sankuai.xm.im;

import static org.junit.Assert.assertTrue;

import com.sankuai.xm.base.proto.protosingal.PLoginReq;
import com.sankuai.xm.im.connection.ConnectionStatus;
import com.sankuai.xm.im.connection.PacketHandler;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.network.setting.NetworkSetting;
import com.sankuai.xm.network.setting.SettingManager;
import com.sankuai.xm.stub.ImServerStub;
import com.sankuai.xm.stub.ImSocketStub;

import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The IM stand-ins (HTTP API and long connection) on loopback, the SDK pointed at them through
 * the test environment's hosts and long-connection addresses, and a second user's client built
 * from the SDK's own packets.
 */
public class ImTestEnv {
    public final ImServerStub http;
    public final ImSocketStub im;

    public ImTestEnv() throws IOException {
        http = new ImServerStub();
        im = new ImSocketStub();
        http.setApiHandler(im);
        NetworkSetting.ENV_TEST.setHosts(http.baseUrl(), http.baseUrl());
        NetworkSetting.ENV_TEST.setLvsAddress("127.0.0.1", im.port());
        SettingManager.getInstance().setEnvironment(NetworkSetting.ENV_TEST);
        IMClient.InitConfig config = new IMClient.InitConfig();
        config.context = RuntimeEnvironment.getApplication();
        config.appId = 1;
        config.appType = "4.18.1";
        config.networkSetting = NetworkSetting.ENV_TEST;
        IMClient.getInstance().init(config);
    }

    /**
     * Logs uid in through IMClient and waits for CONNECTED.
     */
    public void login(long uid, String token) throws InterruptedException {
        im.addUser(uid, token);
        final CountDownLatch connected = new CountDownLatch(1);
        IMClient.ConnectListener listener = new Connect() {
            @Override
            public void onStatusChanged(ConnectionStatus status) {
                if (status == ConnectionStatus.CONNECTED) {
                    connected.countDown();
                }
            }
        };
        IMClient.getInstance().addConnectListener(listener);
        IMClient.getInstance().connect(uid, token);
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        IMClient.getInstance().removeConnectListener(listener);
    }

    public void stop() throws IOException {
        IMClient.getInstance().logout(0);
        im.stop();
        http.stop();
    }

    public static void await(CountDownLatch latch) throws InterruptedException {
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    /**
     * Waits up to 10 s for the condition.
     */
    public static void eventually(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static class Connect implements IMClient.ConnectListener {
        @Override
        public void onConnected(long uid, String token, String sessionId, String ticket) {
        }

        @Override
        public void onStatusChanged(ConnectionStatus status) {
        }

        @Override
        public void onAuthError(int code) {
        }

        @Override
        public void onLogoff(boolean byLogout) {
        }

        @Override
        public void onKickedOut(long uid, int reason) {
        }
    }

    /**
     * Another user's client: logs in with PLoginReq and sends and receives the SDK's packets.
     */
    public class Peer {
        final Socket socket;
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
        final long uid;

        public Peer(long uid, String token) throws IOException {
            this.uid = uid;
            im.addUser(uid, token);
            socket = new Socket("127.0.0.1", im.port());
            PLoginReq req = new PLoginReq();
            req.uid = uid;
            req.cookie = token;
            socket.getOutputStream().write(req.encode());
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        while (true) {
                            int length = in.readInt();
                            byte[] packet = new byte[length];
                            ByteBuffer.wrap(packet).putInt(length);
                            in.readFully(packet, 4, length - 4);
                            received.add(packet);
                        }
                    } catch (IOException ignored) {
                    }
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /**
         * The next packet of that uri (others are skipped), or null after 10 s.
         */
        byte[] next(int uri) throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                byte[] packet = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (packet != null && ByteBuffer.wrap(packet).getInt(4) == uri) {
                    return packet;
                }
            }
            return null;
        }

        public IMMessage nextMessage() throws InterruptedException {
            byte[] packet = next(PacketHandler.URI_PUSH_MSG);
            if (packet == null) {
                return null;
            }
            PacketHandler.MessagePacket push = new PacketHandler.MessagePacket();
            push.decode(packet);
            return push.toMessage();
        }

        /**
         * Sends message from this user; the server's message id comes back.
         */
        public long send(IMMessage message) throws Exception {
            message.setFromUid(uid);
            message.setFromAppId((short) 1);
            if (message.getToUid() == 0) {
                message.setToUid(message.getChatId());
            }
            if (message.getToAppId() == 0) {
                message.setToAppId(message.getPeerAppId());
            }
            message.setMsgUuid(java.util.UUID.randomUUID().toString());
            socket.getOutputStream().write(PacketHandler.MessagePacket.of(message).encode());
            PacketHandler.SendAck ack = new PacketHandler.SendAck();
            ack.decode(next(PacketHandler.URI_SEND_MSG_ACK));
            return ack.getMsgId();
        }

        void write(byte[] packet) throws IOException {
            socket.getOutputStream().write(packet);
        }
    }
}
