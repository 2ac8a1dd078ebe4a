package com.sankuai.xm.login.net;

/**
 * Events of a Link, called on the thread that runs its selector. Close reasons: 8 read failure or
 * end of stream, 9 connect failure, 10 send failure, 0 closed by the owner.
 */
public interface LinkListener {
    void onConnected(int linkId, int code);

    void onError(int error, int code);

    void onClose(int linkId, int reason, int code);

    /**
     * One whole packet received: the bytes from its length field to its end.
     */
    void onPacket(int linkId, byte[] packet);
}
