package com.sankuai.xm.coredata.retry;

import static org.junit.Assert.assertSame;

import com.sankuai.xm.coredata.bean.DataMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The retry cache keeps a data message under its id until it is loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageRetryCacheTest {
    @Test
    public void aSavedMessageIsLoadedByItsId() {
        MessageRetryCache cache = new MessageRetryCache(null);
        DataMessage message = new DataMessage();
        message.setMsgId("m-17");
        message.setData(new byte[]{1, 2, 3});
        cache.saveMessage(message);
        assertSame(message, cache.loadMessage("m-17"));
    }
}
