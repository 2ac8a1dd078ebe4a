/*
 * Base link type for the network layer, holding a link id, the NIO selector it registers with, and
 * the listener that receives its events. The connect, send, close and event-callback methods do
 * nothing here, so subclasses such as the UDP link override them, while error reports pass
 * straight to the listener.
 */
package com.sankuai.xm.login.net;

import java.nio.channels.Selector;

public class Link {
    protected int linkId = -1;
    protected Selector selector = null;
    protected LinkListener listener = null;

    /**
     * Holds a payload slice: the bytes, the start offset and the count of bytes to use, together
     * with a text value.
     */
    protected class Packet {
        String text;
        byte[] bytes;
        int offset;
        int length;

        protected Packet(String text, byte[] bytes, int offset, int length) {
            this.text = text;
            this.bytes = bytes;
            this.offset = offset;
            this.length = length;
        }
    }

    public Link(int linkId, Selector selector, LinkListener listener) {
        this.linkId = linkId;
        this.selector = selector;
        this.listener = listener;
    }

    public void connect(String ip, int port) {

    }

    public void send(String ip, byte[] bytes, int offset, int length) {

    }

    public void close(boolean notify, int error) {

    }

    public void onRead() {

    }

    public void onWritable() {

    }

    public void onConnected() {

    }

    /**
     * Forwards both values to the listener unchanged; a listener set to null in the constructor
     * would make this throw.
     */
    public void notifyError(int error, int code) {
        listener.onError(error, code);
    }

}
