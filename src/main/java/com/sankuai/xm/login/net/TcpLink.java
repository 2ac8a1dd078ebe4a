/*
 * Moves length-prefixed packets over one non-blocking socket channel driven by the shared
 * selector's thread. connect registers the channel, the selector loop then calls onConnected,
 * onRead and onWritable, and close tears everything down. The channel, read buffer and pending
 * queue are used by these callbacks without locks, so they all run on that one thread. A null
 * channel marks a closed link, and each error path closes with the reason the listener documents.
 */
package com.sankuai.xm.login.net;

import com.sankuai.xm.login.ImCoreLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;

/**
 * Non-blocking TCP link on a shared selector (this link is the key's attachment). Packets on the
 * wire start with their total length as a big-endian int; every whole packet read is passed to
 * the listener. Writes that don't fit at once wait for the channel to become writable.
 */
public class TcpLink extends Link {
    /**
     * Largest packet length accepted (4 MiB); a header above it, or below 8, closes the link with
     * reason 8.
     */
    private static final int MAX_PACKET = 4 * 1024 * 1024;
    private SocketChannel channel;
    /**
     * Holds bytes read but not yet passed on; it starts at 64 KiB and is replaced by a larger
     * buffer when a single packet needs more.
     */
    private ByteBuffer readBuffer = ByteBuffer.allocate(64 * 1024);
    /**
     * Buffers still to be written, oldest first; each wraps the caller's array without copying, so
     * those arrays must not change until written.
     */
    private final ArrayDeque<ByteBuffer> pending = new ArrayDeque<>();
    private boolean connected;

    public TcpLink(int linkId, Selector selector, LinkListener listener) {
        super(linkId, selector, listener);
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void connect(String ip, int port) {
        try {
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            channel.socket().setTcpNoDelay(true);
            // A non-blocking connect may finish at once; otherwise the key waits for OP_CONNECT
            // and the selector loop completes it in onConnected.
            boolean done = channel.connect(new InetSocketAddress(ip, port));
            channel.register(selector, done ? SelectionKey.OP_READ : SelectionKey.OP_CONNECT, this);
            if (done) {
                connected = true;
                listener.onConnected(linkId, 0);
            }
        } catch (Exception e) {
            ImCoreLogger.logExceptionWithMessage(e, "TcpLink::connect:: %s:%d", ip, port);
            close(true, 9);
        }
    }

    @Override
    public void onConnected() {
        try {
            // finishConnect throws when the connect failed, which lands in the catch and closes
            // with reason 9; on success the key switches from OP_CONNECT to OP_READ.
            channel.finishConnect();
            connected = true;
            channel.keyFor(selector).interestOps(SelectionKey.OP_READ);
            listener.onConnected(linkId, 0);
        } catch (Exception e) {
            ImCoreLogger.logExceptionWithMessage(e, "TcpLink::onConnected:: link id=" + linkId);
            close(true, 9);
        }
    }

    @Override
    public void send(String unused, byte[] bytes, int offset, int length) {
        // Data sent before the connect completes or after close is dropped without notice.
        if (!connected) {
            return;
        }
        pending.add(ByteBuffer.wrap(bytes, offset, length));
        onWritable();
    }

    @Override
    public void onWritable() {
        try {
            // Writing stops at the first buffer the socket doesn't take whole, which keeps the
            // order; OP_WRITE interest stays on until the queue is empty, so the selector calls
            // back here once the socket has room.
            while (!pending.isEmpty()) {
                ByteBuffer head = pending.peek();
                channel.write(head);
                if (head.hasRemaining()) {
                    break;
                }
                pending.poll();
            }
            SelectionKey key = channel.keyFor(selector);
            if (key != null && key.isValid()) {
                key.interestOps(pending.isEmpty() ? SelectionKey.OP_READ : SelectionKey.OP_READ | SelectionKey.OP_WRITE);
            }
        } catch (IOException e) {
            ImCoreLogger.logExceptionWithMessage(e, "TcpLink::send:: link id=" + linkId);
            close(true, 10);
        }
    }

    @Override
    public void onRead() {
        try {
            if (channel.read(readBuffer) < 0) {
                close(true, 8);
                return;
            }
            readBuffer.flip();
            // The length field counts itself, so a packet is that many bytes from the current
            // position. Example: a header of 100000 with 50 bytes buffered exceeds the 65536
            // capacity, so the 50 bytes move into a 100000-byte buffer still in write mode and the
            // method returns to wait for the rest; a header of 300 with 50 bytes buffered just
            // breaks out and compacts.
            while (readBuffer.remaining() >= 4) {
                int length = readBuffer.getInt(readBuffer.position());
                if (length < 8 || length > MAX_PACKET) {
                    close(true, 8);
                    return;
                }
                if (readBuffer.remaining() < length) {
                    if (length > readBuffer.capacity()) {
                        ByteBuffer bigger = ByteBuffer.allocate(length);
                        bigger.put(readBuffer);
                        readBuffer = bigger;
                        return;
                    }
                    break;
                }
                byte[] packet = new byte[length];
                readBuffer.get(packet);
                listener.onPacket(linkId, packet);
                // The listener may close this link while handling the packet; any bytes buffered
                // after it are then left unread.
                if (channel == null) {
                    return;
                }
            }
            // Moves any partial packet to the front and puts the buffer back in write mode for the
            // next read.
            readBuffer.compact();
        } catch (IOException e) {
            ImCoreLogger.logExceptionWithMessage(e, "TcpLink::onRead:: link id=" + linkId);
            close(true, 8);
        }
    }

    @Override
    public void close(boolean notify, int reason) {
        // Repeated calls do nothing, so the listener hears at most one onClose per link; notify
        // false closes silently.
        if (channel == null) {
            return;
        }
        try {
            channel.close();
        } catch (IOException e) {
            ImCoreLogger.logException(e);
        }
        channel = null;
        connected = false;
        pending.clear();
        if (notify) {
            listener.onClose(linkId, reason, 0);
        }
    }
}
