package com.dianping.sharkpush;

/**
 * One registration for the messages of a push command.
 */
public class SharkPushHandler {
    public interface Callback {
        void onReceive(String command, byte[] data);

        void onError(String command, int errCode, String errMsg);
    }

    final int id;
    final String command;
    /** Dropped after the first message. */
    final boolean once;
    /** Subscribed again when the tunnel comes back; otherwise dropped with an error when it goes. */
    final boolean resubscribe;
    final Callback callback;

    SharkPushHandler(int id, String command, boolean once, boolean resubscribe, Callback callback) {
        this.id = id;
        this.command = command;
        this.once = once;
        this.resubscribe = resubscribe;
        this.callback = callback;
    }
}
