/*
 * Runnable that reads MessageDBCache rows for one channel, or for every channel when the channel
 * is -1, and passes the result to the callback on whichever thread runs it, under the creator's
 * trace context.
 */
package com.sankuai.xm.im.cache;

import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.base.tinyorm.ResultCallback;
import com.sankuai.xm.base.trace.TraceInfo;

/**
 * 按channel查询任务
 */
class ChannelQueryTask implements Runnable {
    //查询的channel类型
    final short channel;

    final ResultCallback callback;

    final MessageDBCache messageDBCache;
    private TraceInfo trace;

    //channel为-1表示查询所有channel数据
    ChannelQueryTask(MessageDBCache cache, short channel, ResultCallback callback) {
        messageDBCache = cache;
        this.channel = channel;
        this.callback = callback;
        // Captured on the constructing thread so run can resume this trace on the worker thread.
        trace = com.sankuai.xm.base.trace.Tracer.current();
    }

    @Override
    public void run() {
        com.sankuai.xm.base.trace.Tracer.begin(trace);
        if (channel == -1) {
            callback.onResult(messageDBCache.query((Database) null, null, null));
        } else {
            callback.onResult(messageDBCache.query((Database) null, "channel", String.valueOf(channel)));
        }
        com.sankuai.xm.base.trace.Tracer.end(trace);
    }
}
