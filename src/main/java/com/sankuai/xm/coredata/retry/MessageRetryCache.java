/*
 * Keeps DataMessage objects as the payloads of task queues named "data:" plus the message id, so a
 * message stored by saveMessage can be read back under the same id by loadMessage. When built, the
 * cache registers itself as a listener on its own queue manager.
 */
package com.sankuai.xm.coredata.retry;

import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.coredata.bean.DataMessage;
import com.sankuai.xm.coredata.processor.DataProcessor;
import com.sankuai.xm.login.net.taskqueue.TaskQueueManager;

public class MessageRetryCache extends TaskQueueManager implements TaskQueueManager.Listener {
    private DataProcessor mProcessor;

    public MessageRetryCache(DataProcessor processor) {
        this.mProcessor = processor;
        addListener(this);
    }

    /**
     * Returns null when the key is empty, when no queue exists under "data:" plus key, or when
     * that queue's payload is not a DataMessage.
     */
    public DataMessage loadMessage(String key) {
        if (!StringUtils.isEmpty(key)) {
            QueueHandle qh = getQueue("data:" + key);
            if (qh != null && qh.data instanceof DataMessage) {
                return (DataMessage) qh.data;
            }
        }
        return null;
    }

    /**
     * Stores the message as the payload of the queue keyed "data:" plus the message id; a null
     * message is ignored.
     */
    public void saveMessage(DataMessage msg) {
        if (msg != null) {
            // A null id still forms the key "data:null", because string concatenation turns null
            // into "null".
            final String qkey = msg.getMsgId();
            createQueue("data:" + qkey).data = msg;
        }
    }
}
