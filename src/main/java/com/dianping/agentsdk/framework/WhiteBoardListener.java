package com.dianping.agentsdk.framework;

/**
 * Listens on a page's whiteboard.
 */
public interface WhiteBoardListener {

    /** Answers the messages sent under a key; what it returns goes back to the sender. */
    interface Callback {
        Object handleMessage(Object message);
    }
}
