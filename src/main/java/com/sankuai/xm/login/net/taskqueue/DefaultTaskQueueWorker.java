package com.sankuai.xm.login.net.taskqueue;

import com.sankuai.xm.login.ImCoreLogger;
import com.sankuai.xm.login.net.Link;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

/**
 * Runs the queue's tasks and, in the same loop, the I/O of the links registered on its selector
 * (each key's attachment is its Link): between tasks the thread waits on the selector until the
 * next delayed task is due, a channel is ready or wakeUp is called.
 */
public class DefaultTaskQueueWorker implements TaskQueueWorker {
    private Selector selector;

    public DefaultTaskQueueWorker() {
        try {
            selector = Selector.open();
        } catch (IOException e) {
            ImCoreLogger.logException(e);
        }
    }

    public Selector getSelector() {
        return selector;
    }

    @Override
    public void process(AbstractTaskQueue queue) {
        while (selector != null && selector.isOpen()) {
            queue.drainFifo();
            long delay = queue.processDelayed();
            try {
                // select(0) would wait without end, so a due task waits at least 1 ms.
                selector.select(Math.max(1, Math.min(delay, 60000)));
            } catch (IOException e) {
                ImCoreLogger.logException(e);
                return;
            }
            Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
            while (keys.hasNext()) {
                SelectionKey key = keys.next();
                keys.remove();
                Link link = (Link) key.attachment();
                if (link == null || !key.isValid()) {
                    continue;
                }
                if (key.isConnectable()) {
                    link.onConnected();
                }
                if (key.isValid() && key.isReadable()) {
                    link.onRead();
                }
                if (key.isValid() && key.isWritable()) {
                    link.onWritable();
                }
            }
        }
    }

    @Override
    public void wakeUp() {
        if (selector != null) {
            selector.wakeup();
        }
    }
}
