/*
 * Carries packets over a non-blocking UDP channel registered with a shared selector, with the link
 * attached to its selection key so a readable key leads back to this link's onRead. connect
 * registers for reads, fixes the remote address and reports the link as connected at once, since
 * UDP has no handshake. Each received datagram is copied out and passed to the listener whole, and
 * send writes one datagram per call. A failure in connect, send or read closes the channel and
 * notifies the listener with a reason code.
 */
package com.sankuai.xm.login.net;

import com.sankuai.xm.login.ImCoreLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public class UdpLink extends Link {

    protected ByteBuffer readBuffer = null;
    protected DatagramChannel channel = null;

    public UdpLink(int linkId, Selector selector, LinkListener listener) {
        super(linkId, selector, listener);
        try {
            this.channel = DatagramChannel.open();
            this.channel.configureBlocking(false);
        } catch (IOException e) {
            ImCoreLogger.logExceptionWithMessage(e, "NetUdpLink::NetUdpLink:: exception: " + e.getMessage());
        }

        // 65536 bytes is larger than any UDP datagram, so one read never truncates a packet; the
        // byte order only affects multi-byte reads, and onRead copies raw bytes.
        this.readBuffer = ByteBuffer.allocate(65536);
        this.readBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public void connect(String ip, int port) {
        ImCoreLogger.logInfoPlain("NetUdpLink::connect:: link id=" + this.linkId);
        try {
            InetSocketAddress remoteAddress = new InetSocketAddress(InetAddress.getByName(ip), port);
            channel.register(this.selector, SelectionKey.OP_READ);
            channel.keyFor(this.selector).attach(this);
            // Connecting a datagram channel only fixes the peer address; read and write then work
            // only with that peer, and onRead refuses to read until this has succeeded.
            channel.connect(remoteAddress);
            this.onConnected();
        } catch (Exception e) {
            ImCoreLogger.logExceptionWithMessage(e, "NetUdpLink::connect:: exception=" + e.getMessage());
            this.close(true, 9);
        }
    }

    @Override
    public void send(String unused, byte[] bytes, int offset, int length) {
        try {
            long count = channel.write(ByteBuffer.wrap(bytes, offset, length));
            if (count < 0) {
                this.close(true, 10);
            }
        } catch (Exception e) {
            ImCoreLogger.logExceptionWithMessage(e, "NetUdpLink::send:: exception=" + e.getMessage());
            this.close(true, 10);
        }
    }

    @Override
    public void close(boolean notify, int reason) {
        ImCoreLogger.logInfoPlain("NetUdpLink::close:: link id=" + this.linkId);
        try {
            // The isOpen check lets close run more than once; the listener is told only when
            // notify is true, and exceptions are logged, not thrown.
            if (channel.isOpen()) {
                channel.close();
            }
            if (notify) {
                this.listener.onClose(this.linkId, reason, 0);
            }
        } catch (Exception e) {
            ImCoreLogger.logExceptionWithMessage(e, "NetUdpLink::close:: exception=" + e.getMessage());
        }
    }

    @Override
    public void onRead() {
        if (!channel.isConnected()) {
            ImCoreLogger.logInfo("NetUdpLink::onRead:: mChannel is not connected.");
            return;
        }

        try {
            // clear resets position and limit so each read starts at the buffer's start, and flip
            // then exposes exactly the bytes of this datagram.
            readBuffer.clear();
            long count = channel.read(readBuffer);
            if (count == -1) {
                ImCoreLogger.logInfoPlain("NetUdpLink::onRead:: len == -1");
                this.close(true, 8);
            } else {
                // One datagram is one whole packet; it is handed to the listener as read.
                readBuffer.flip();
                byte[] packet = new byte[readBuffer.remaining()];
                readBuffer.get(packet);
                this.listener.onPacket(this.linkId, packet);
            }
        } catch (Exception e) {
            ImCoreLogger.logExceptionWithMessage(e, "NetUdpLink::onRead:: exception=" + e.getMessage());
            this.close(true, 8);
        }
    }

    @Override
    public void onConnected() {
        ImCoreLogger.logInfoPlain("NetUdpLink::onConnected:: link id=" + this.linkId);
        this.listener.onConnected(this.linkId, 0);
    }

}
