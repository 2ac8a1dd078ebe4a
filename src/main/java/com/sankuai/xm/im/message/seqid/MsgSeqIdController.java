/*
 * Finds gaps and repeats in per-session message sequence ids and asks the pull controller to fetch
 * the missing messages. Messages with a positive seq id are buffered and checked in one batch by a
 * task scheduled when the first of them arrives. The batch is sorted by seq id, and each message
 * is compared with two boundary messages kept per session in a size-limited LRU cache. A gap leads
 * to a pull anchored at the previous boundary message, and a repeat is reported to statistics. The
 * instance monitor guards the buffer, the flush task and the cache.
 */
package com.sankuai.xm.im.message.seqid;

import android.support.v4.util.LruCache;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.TraceManager;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.im.IMConfig;
import com.sankuai.xm.im.message.MessageSender;
import com.sankuai.xm.im.message.MessageStatistics;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.monitor.ServiceEventReporter;
import com.sankuai.xm.threadpool.scheduler.IoTaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MsgSeqIdController {
    /**
     * Messages waiting for the next flush; processPending takes the whole list at once.
     */
    private List<IMMessage> pendingMessages = new ArrayList();
    /**
     * Non-null while a flush is scheduled, so later messages join that batch instead of scheduling
     * another.
     */
    private PendingFlushTask flushTask;
    /**
     * Created lazily by checkSequence and dropped by release, after which every session starts
     * again with no bounds.
     */
    private SeqIdCache seqCache;
    private MessageSender messageService;

    public MsgSeqIdController(MessageSender messageService) {
        this.messageService = messageService;
    }

    public synchronized void release() {
        if (this.seqCache != null) {
            this.seqCache.reset();
            this.seqCache = null;
        }

    }

    public void checkMsgSeqId(IMMessage imMessage) {
        try {
            if (imMessage != null && imMessage.getMsgSeqid() > 0L) {
                synchronized(this) {
                    this.pendingMessages.add(imMessage);
                    if (this.flushTask == null) {
                        this.flushTask = new PendingFlushTask();
                        // Only the first message of a batch schedules the flush, with a delay
                        // argument of 3000; messages arriving before it runs are checked together.
                        IoTaskScheduler.getInstance().schedule(15, this.flushTask, 3000L);
                    }
                }
            }
        } catch (Exception ex) {
            IMLog.logException(ex, "MsgSeqIdController::checkMsgSeqId");
        }

    }

    private void processPending() {
        try {
            List<IMMessage> pendingList = new ArrayList();
            // The buffer is copied and cleared and flushTask is reset under the lock, so a message
            // arriving during the checks below starts a new batch.
            synchronized(this) {
                pendingList.addAll(this.pendingMessages);
                this.pendingMessages.clear();
                this.flushTask = null;
            }

            MessageUtils.sortBySeqId(pendingList, false);
            Iterator iterator = pendingList.iterator();

            while(iterator.hasNext()) {
                IMMessage imMessage = (IMMessage)iterator.next();
                // Only categories 1, 2 and 3 are checked, each under its own key prefix so that
                // equal session keys of different categories keep separate bounds.
                switch(imMessage.getCategory()) {
                    case 1:
                        this.checkSequence("person-" + SessionId.obtain(imMessage).getKey(), imMessage);
                        break;
                    case 2:
                        this.checkSequence("group-" + SessionId.obtain(imMessage).getKey(), imMessage);
                        break;
                    case 3:
                        this.checkSequence("pub-" + SessionId.obtain(imMessage).getKey(), imMessage);
                }
            }
        } catch (Exception ex) {
            IMLog.logException(ex, "MsgSeqIdController::checkMsgSeqId");
        }

    }

    private synchronized void checkSequence(String sessionId, IMMessage imMessage) {
        if (imMessage != null && imMessage.getMsgId() > 0L) {
            long currentMsgSeqId = imMessage.getMsgSeqid();
            if (this.seqCache == null) {
                int cacheSize = IMConfig.getSeqIdCacheSize();
                // A non-positive configured size falls back to 4000 sessions.
                if (cacheSize <= 0) {
                    cacheSize = 4000;
                }

                this.seqCache = new SeqIdCache(cacheSize);
            }

            SeqIdBounds bounds = this.seqCache.get(sessionId);
            if (bounds == null) {
                // The first message of a session becomes both bounds, so gaps can only show up
                // from the second message on.
                this.seqCache.putBounds(sessionId, new SeqIdBounds(imMessage, imMessage));
            } else {
                // Once the two bounds differ, maxMessage holds the lowest seq id seen and
                // minMessage the highest. Example: bounds 5/5, receive 9, so minMessage becomes 9
                // and 8,7,6 are requested; receive 2, so maxMessage becomes 2 and 4,3 are
                // requested; receive 7, which lies within 2..9, so it is reported as a repeat.
                long maxSeqId = bounds.maxMessage.getMsgSeqid();
                IMMessage maxSeqIdMessage = bounds.maxMessage;
                long minSeqId = bounds.minMessage.getMsgSeqid();
                IMMessage minSeqIdMessage = bounds.minMessage;
                long i;
                if (maxSeqId <= currentMsgSeqId) {
                    // A seq id inside the covered range, ends included, is reported as a repeat
                    // and leaves the bounds unchanged.
                    if (minSeqId >= currentMsgSeqId) {
                        this.reportRepeat(sessionId, currentMsgSeqId);
                        IMLog.logInfo("MsgSeqIdCheckHelper.checkMsgSeqId, repeat seqid, start=%s, end=%s, recv=%s", new Object[]{Long.valueOf(maxSeqId), Long.valueOf(minSeqId), Long.valueOf(currentMsgSeqId)});
                    } else {
                        bounds.minMessage = imMessage;
                        if (currentMsgSeqId - minSeqId > 1L) {
                            List<Long> msgIds = new ArrayList();
                            StringBuilder msgIdStr = new StringBuilder();

                            // Ids run from just below the received one down toward the old upper
                            // bound and stop at 100, so a large gap requests only the 100 ids
                            // nearest the received message.
                            for(i = currentMsgSeqId - 1L; i > minSeqId; --i) {
                                if (msgIds.size() >= 100) {
                                    IMLog.logError("MsgSeqIdCheckHelper.checkMsgSeqId over limit");
                                    break;
                                }

                                msgIds.add(i);
                                msgIdStr.append(i).append(",");
                            }

                            IMLog.logInfo("MsgSeqIdCheckHelper.checkMsgSeqId, lost seqid=%s, start=%s,end=%s, recv=%s", new Object[]{msgIdStr, Long.valueOf(maxSeqId), Long.valueOf(minSeqId), Long.valueOf(currentMsgSeqId)});
                            // The gap above is anchored at the previous upper-bound message with
                            // cmd 1; the gap below uses the previous lower-bound message with cmd
                            // 0.
                            this.requestResend(sessionId, minSeqIdMessage, msgIds, (short)1);
                        }
                    }
                } else {
                    bounds.maxMessage = imMessage;
                    if (maxSeqId - currentMsgSeqId > 1L) {
                        List<Long> msgIds = new ArrayList();
                        StringBuilder msgIdStr = new StringBuilder();

                        // Ids run from just below the old lower bound down toward the received id,
                        // so the 100-id cap keeps the ids nearest the old bound.
                        for(i = maxSeqId - 1L; i > currentMsgSeqId; --i) {
                            if (msgIds.size() >= 100) {
                                IMLog.logError("MsgSeqIdCheckHelper.checkMsgSeqId over limit");
                                break;
                            }

                            msgIds.add(i);
                            msgIdStr.append(i).append(",");
                        }

                        IMLog.logInfo("MsgSeqIdCheckHelper.checkMsgSeqId,lost seqid=%s, start=%s, end=%s, recv=%s", new Object[]{msgIdStr, Long.valueOf(maxSeqId), Long.valueOf(minSeqId), Long.valueOf(currentMsgSeqId)});
                        this.requestResend(sessionId, maxSeqIdMessage, msgIds, (short)0);
                    }
                }
            }
        }

    }

    /**
     * Does nothing for an empty id list, an empty session id or a null anchor; otherwise it
     * reports the lost ids and passes cmd to the pull controller unchanged.
     */
    private void requestResend(String sessionId, IMMessage imMessage, List<Long> msgIds, short cmd) {
        if (!CollectionUtils2.isEmpty(msgIds) && !StringUtils.isEmpty(sessionId) && imMessage != null) {
            int maxPage = msgIds.size();
            MessageStatistics.reportLostSeqIds(sessionId, imMessage.getMsgId(), msgIds.size(), msgIds.toArray(new Long[msgIds.size()]));
            int pageSize = msgIds.size();
            if (pageSize > 100) {
                pageSize = 100;
            }

            // Either branch yields min(size, 100), and since checkSequence already caps the list
            // at 100, this is the number of lost ids.
            this.messageService.getPullController().pullMessages(SessionId.obtain(imMessage), imMessage.getMsgId(), maxPage <= 100 ? maxPage : pageSize, cmd, null, true);
        }

    }

    private void reportRepeat(String sessionId, long msgSeqId) {
        MessageStatistics.reportRepeatSeqId(sessionId, msgSeqId);
    }

    /**
     * Evicts the least recently used session once the count limit is reached; that session's
     * bounds are forgotten, so it restarts from its next message.
     */
    private static class SeqIdCache extends LruCache<String, SeqIdBounds> {
        /**
         * Time of the first putBounds since creation or reset; while it is non-zero, every entry
         * removal is reported as an overload event.
         */
        private long overloadStart = 0L;

        SeqIdCache(int count) {
            super(count);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, SeqIdBounds oldValue, SeqIdBounds newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // LruCache calls this on explicit removals and replacements as well as evictions; the
            // report includes the key, the remaining entry count and the time elapsed since
            // overloadStart.
            if (this.overloadStart != 0L) {
                Map<String, Object> map = new HashMap();
                map.put("sessionId", key);
                map.put("count", this.size());
                map.put("time", System.currentTimeMillis() - this.overloadStart);
                ServiceEventReporter.recordMapEvent("seq_id_check_overload", map);
            }

        }

        void putBounds(String sessionId, SeqIdBounds seqIdBounds) {
            if (this.overloadStart == 0L) {
                this.overloadStart = System.currentTimeMillis();
            }

            this.put(sessionId, seqIdBounds);
        }

        void reset() {
            // Cleared before evictAll, so the removals that evictAll causes are not reported as
            // overload.
            this.overloadStart = 0L;
            this.evictAll();
        }
    }

    private static class SeqIdBounds {
        IMMessage maxMessage;
        IMMessage minMessage;

        SeqIdBounds(IMMessage maxMessage, IMMessage minMessage) {
            this.maxMessage = maxMessage;
            this.minMessage = minMessage;
        }
    }

    private class PendingFlushTask implements Runnable {
        /**
         * Captured on the thread that schedules the flush and re-entered around the batch on the
         * scheduler thread.
         */
        private TraceInfo traceContext;

        private PendingFlushTask() {
            this.traceContext = TraceManager.capture();
        }

        public void run() {
            TraceManager.begin(this.traceContext);
            MsgSeqIdController.this.processPending();
            TraceManager.end(this.traceContext);
        }
    }
}
