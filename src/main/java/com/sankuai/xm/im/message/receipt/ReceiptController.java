/*
 * Handles a read receipt for a message in one of two ways. A receipt from another user starts a
 * server query for the message's receipt counts, which are stored through the receipt DAO and
 * passed to each registered ReceiptListener. A receipt whose sender is the current user instead
 * marks the stored message with STATUS_RECEIPT and broadcasts the status change. A static map of
 * send times per message UUID lets a newer query for the same message cancel older ones before
 * they start.
 */
package com.sankuai.xm.im.message.receipt;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.CommonParamsRequest;
import com.sankuai.xm.base.service.ServiceLocator;
import com.sankuai.xm.base.service.ServiceRegistry;
import com.sankuai.xm.base.util.CollectionUtils2;
import com.sankuai.xm.base.util.net.JSONObjectWrapper;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.bean.DBMessage;
import com.sankuai.xm.im.cache.bean.DBReceipt;
import com.sankuai.xm.im.http.UrlPaths;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.message.bean.Receipt;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.network.httpurlconnection.HttpResponseListener;
import com.sankuai.xm.network.httpurlconnection.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

public class ReceiptController {
    /**
     * Send time of the latest receipt query per message UUID. Each FetchReceiptCountTask
     * constructor writes it and onStart reads it; it is static, so all controller instances share
     * it.
     */
    private static ConcurrentMap<String, Long> sentTimestamps = new ConcurrentHashMap();

    /**
     * A receipt from another user triggers a server fetch of counts. The user's own receipt
     * updates the local record found by category and UUID, and nothing is notified if that record
     * is missing or the update returns null.
     */
    public void onReceiveReceipt(final long msgId, String msgUuid, long fromUid, int category) {
        if (fromUid != IMClient.getInstance().getUid()) {
            this.fetchReceipt(msgId, msgUuid, new Callback<Receipt>() {
                public void onSuccess(Receipt receipt) {
                    this.notifyReceipt(receipt);
                }

                public void onFailure(int code, String reason) {
                    IMLog.logError("ReceiptController::onReceiveReceipt => query receipt failed.");
                }

                public void notifyReceipt(final Receipt receipt) {
                    (ServiceLocator.get(ServiceRegistry.class)).listener(IMClient.ReceiptListener.class).forEach(new CollectionUtils2.Visitor<IMClient.ReceiptListener>() {
                        @Override
                        public boolean visit(IMClient.ReceiptListener receiptListener) {
                            receiptListener.onReceiptUpdated(receipt);
                            return false;
                        }
                    });
                }
            });
        } else {
            DBMessage updatedMessage = DBProxy.getInstance().getMessageDao().getMessage(category, msgUuid, true);
            if (updatedMessage != null) {
                updatedMessage.setMsgStatus(Message.STATUS_RECEIPT);
                // Listeners and the message processor get the object returned by updateMessage,
                // not the one edited above.
                updatedMessage = DBProxy.getInstance().getMessageDao().updateMessage(updatedMessage);
                if (updatedMessage != null) {
                    final IMMessage imMessage = MessageUtils.dbMessageToIMMessage(updatedMessage);
                    (ServiceLocator.get(ServiceRegistry.class)).listener(IMClient.ReceiptListener.class).forEach(new CollectionUtils2.Visitor<IMClient.ReceiptListener>() {
                        @Override
                        public boolean visit(IMClient.ReceiptListener messageListener) {
                            messageListener.onMessageStatusChanged(imMessage);
                            return false;
                        }
                    });
                    IMClient.getInstance().getMessageProcessor().onMessageUpdated(updatedMessage);
                }
            }
        }

    }

    /**
     * The request carries only msgId under "mid"; msgUuid is used locally for the receipt row and
     * the supersede check. The task is built before dispatch, so its send time is recorded before
     * onStart compares against it.
     */
    public void fetchReceipt(long msgId, String msgUuid, Callback<Receipt> callback) {
        Map<String, Object> requestMap = new HashMap();
        requestMap.put("mid", msgId);
        CommonParamsRequest request = new CommonParamsRequest(UrlPaths.getPath(302), requestMap, null);
        long timestamp = System.currentTimeMillis();
        ReceiptController.FetchReceiptCountTask countTask = this.new FetchReceiptCountTask(request, timestamp, msgUuid, msgId);
        countTask.setCallback(callback);
        request.setResponseListener(countTask);
        RequestDispatcher.initShark().dispatch(request, 200L);
    }

    /**
     * Listener for one receipt query. It keeps its request and send time so onStart can cancel it,
     * and it turns the response into a DBReceipt for the caller's callback.
     */
    private class FetchReceiptCountTask extends HttpResponseListener {
        private CommonParamsRequest request;
        private long timestamp;
        private String msgUuid;
        private long msgId;
        private Callback<Receipt> callback;

        FetchReceiptCountTask(CommonParamsRequest request, long timestamp, String msgUuid, long msgId) {
            this.request = request;
            this.timestamp = timestamp;
            this.msgUuid = msgUuid;
            this.msgId = msgId;
            // Overwrites any earlier entry for this UUID, so an older task still pending sees a
            // different timestamp in onStart.
            sentTimestamps.put(msgUuid, timestamp);
        }

        public void setCallback(Callback<Receipt> callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
            super.onStart();
            // A newer query for the same message supersedes this one.
            if (this.timestamp != sentTimestamps.get(this.msgUuid)) {
                RequestDispatcher.initShark().cancel(this.request);
            } else if (this.msgId == 0L) {
                IMLog.logError("ReceiptController::FetchReceiptCountTask => msg not found.");
                RequestDispatcher.initShark().cancel(this.request);
            }

        }

        @Override
        public void onSuccess(JSONObject response) throws Exception {
            JSONObjectWrapper httpResponse = new JSONObjectWrapper(response);
            JSONObjectWrapper data = httpResponse.getObject("data");
            int total = data.getInt("total_count");
            int receiptCount = data.getInt("receipt_count");
            DBReceipt dbReceipt = new DBReceipt();
            dbReceipt.setMsgUuid(this.msgUuid);
            // The unreceipted count is total minus receipted; for example, total_count 10 and
            // receipt_count 4 give 4 receipted and 6 unreceipted.
            dbReceipt.setUnReceiptCount(total - receiptCount);
            dbReceipt.setReceiptCount(receiptCount);
            dbReceipt.setStamp(IMClient.getInstance().getStamp());
            // argv names the fields passed to addReceipt: both counts when total_count is
            // non-zero, otherwise only stamp.
            if (total != 0) {
                String[] argv = new String[]{"receiptCount", "unReceiptCount"};
                DBProxy.getInstance().getReceiptDao().addReceipt(dbReceipt, argv, null);
            } else {
                String[] argv = new String[]{"stamp"};
                DBProxy.getInstance().getReceiptDao().addReceipt(dbReceipt, argv, null);
            }

            // The callback receives the full DBReceipt built above, whichever fields argv named.
            if (this.callback != null) {
                this.callback.onSuccess(dbReceipt);
            }

        }

        @Override
        public void onFailure(int statusCode, String reason) {
            if (this.callback != null) {
                this.callback.onFailure(statusCode, reason);
            }

        }
    }
}
