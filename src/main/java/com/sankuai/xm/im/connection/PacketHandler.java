/*
 * Routes incoming IM packets by uri and defines their wire formats. handle decodes the bytes into
 * the packet class for the uri and passes the result to a component from IMClient. Pushes and read
 * syncs go to the message processor, send acks to the sender and receipts to the receipt
 * controller. Read states go to one of three opposite controllers by category, and notices go to
 * the notice manager as an IMNotice. Each nested packet writes its fields after the short header
 * in the order its decode reads them, so a change to one side must be made to the other.
 */
package com.sankuai.xm.im.connection;

import com.sankuai.xm.base.proto.Notice;
import com.sankuai.xm.base.proto.protobase.ShortHeaderPacket;
import com.sankuai.xm.base.proto.send.SendResponse;
import com.sankuai.xm.base.proto.syncread.SyncReadRequest;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;

import java.nio.charset.Charset;

/**
 * The IM packets of the long connection (after login) and where each goes: message pushes to the
 * message processor, send acks to the sender, receipts, read states (opposite) and read syncs to
 * their controllers, notices to the notice manager. Every packet has the 10-byte short header
 * whose value is the uri.
 */
public class PacketHandler {
    /**
     * The short-header values this class recognizes. MessagePacket.of sets URI_SEND_MSG, and the
     * encode methods of ReceiptPacket and OppositePacket set theirs. The other values are only
     * matched in handle.
     */
    public static final int URI_SEND_MSG = 26279937;
    public static final int URI_SEND_MSG_ACK = 26279938;
    public static final int URI_PUSH_MSG = 26279939;
    public static final int URI_RECEIPT = 26279940;
    public static final int URI_OPPOSITE = 26279941;
    public static final int URI_OPPOSITE_ACK = 26279942;
    public static final int URI_NOTICE = 26279943;
    public static final int URI_SYNC_READ = 26279944;

    /**
     * True when the packet was one of the IM packets above.
     */
    public boolean handle(int cmd, byte[] data) {
        // Each case decodes into a fresh packet before dispatching. A RuntimeException from
        // decoding or from the receiving component is caught below.
        try {
            switch (cmd) {
                case URI_PUSH_MSG:
                    MessagePacket push = new MessagePacket();
                    push.decode(data);
                    IMClient.getInstance().getMessageProcessor().onPush(push.toMessage());
                    return true;
                case URI_SEND_MSG_ACK:
                    SendAck ack = new SendAck();
                    ack.decode(data);
                    IMClient.getInstance().getMessageSender().onSendAck(ack);
                    return true;
                case URI_RECEIPT:
                    ReceiptPacket receipt = new ReceiptPacket();
                    receipt.decode(data);
                    IMClient.getInstance().getReceiptController().onReceiveReceipt(receipt.msgId, receipt.msgUuid,
                            receipt.fromUid, receipt.category);
                    return true;
                case URI_OPPOSITE:
                // Both uris share one layout. Category 2 goes to the group controller, which also
                // gets cmd so it can tell the ack from a plain read state. Category 3 goes to the
                // pub controller, and any other category to the peer controller.
                case URI_OPPOSITE_ACK:
                    OppositePacket opposite = new OppositePacket();
                    opposite.decode(data);
                    if (opposite.category == 2) {
                        IMClient.getInstance().getGroupOppositeController().onPacket(cmd, opposite);
                    } else if (opposite.category == 3) {
                        IMClient.getInstance().getPubOppositeController().onPacket(opposite);
                    } else {
                        IMClient.getInstance().getOppositeController().onPacket(opposite);
                    }
                    return true;
                case URI_NOTICE:
                    Notice notice = new Notice();
                    notice.decode(data);
                    // The decoded notice's fields are copied one by one into the IMNotice handed
                    // on.
                    IMNotice imNotice = new IMNotice();
                    imNotice.setType(notice.getType());
                    imNotice.setUid(notice.getUid());
                    imNotice.setData(notice.getData());
                    imNotice.setCts(notice.getCts());
                    imNotice.setChannel(notice.getChannel());
                    IMClient.getInstance().getNoticeManager().postNotice(imNotice);
                    return true;
                case URI_SYNC_READ:
                    SyncReadRequest sync = new SyncReadRequest();
                    sync.decode(data);
                    IMClient.getInstance().getMessageProcessor().onSyncRead(sync);
                    return true;
                default:
                    return false;
            }
        } catch (RuntimeException e) {
            IMLog.logException(e, "PacketHandler::handle cmd=%d", cmd);
            // Returns true even after a failure, so false means only that cmd matched no case.
            return true;
        }
    }

    /**
     * A message on the wire: the common fields, then the JSON of the whole message.
     */
    public static class MessagePacket extends ShortHeaderPacket {
        private static final Charset UTF8 = Charset.forName("UTF-8");
        private IMMessage message;

        /**
         * The uri is set here; this class's encode does not set it.
         */
        public static MessagePacket of(IMMessage message) {
            MessagePacket packet = new MessagePacket();
            packet.message = message;
            packet.setValue(URI_SEND_MSG);
            return packet;
        }

        public IMMessage toMessage() {
            return message;
        }

        @Override
        public byte[] encode() {
            // The fields after the short header; decode reads them back in exactly this order. The
            // receipt flag takes one byte, 1 or 0.
            writeString(message.getMsgUuid());
            writeLong(message.getMsgId());
            writeInt(message.getCategory());
            writeInt(message.getMsgType());
            writeLong(message.getFromUid());
            writeLong(message.getToUid());
            writeShort(message.getFromAppId());
            writeShort(message.getToAppId());
            writeShort(message.getChannel());
            writeLong(message.getPeerUid());
            writeLong(message.getCts());
            writeLong(message.getSts());
            writeLong(message.getMsgSeqid());
            writeByte((byte) (message.isReceipt() ? 1 : 0));
            writeString(message.getFromName());
            writeString(message.getExtension());
            // The whole message as JSON comes last, in UTF-8 as decode expects.
            writeBytes(MessageUtils.toJson(message).getBytes(UTF8));
            return super.encode();
        }

        @Override
        public void decode(byte[] b) {
            // The header is read first, then the fields in encode's order.
            super.decode(b);
            String uuid = readString();
            long msgId = readLong();
            int category = readInt();
            int type = readInt();
            long fromUid = readLong();
            long toUid = readLong();
            short fromAppId = readShort();
            short toAppId = readShort();
            short channel = readShort();
            long peerUid = readLong();
            long cts = readLong();
            long sts = readLong();
            long seqid = readLong();
            // Any byte other than 1 reads as false.
            boolean receipt = readByte() == 1;
            String fromName = readString();
            String extension = readString();
            // The JSON body builds the message, with type choosing its class. The wire fields are
            // then set over it, so they win over what the JSON held.
            message = MessageUtils.fromJson(new String(readBytes(), UTF8), type);
            message.setMsgUuid(uuid);
            message.setMsgId(msgId);
            message.setCategory(category);
            message.setFromUid(fromUid);
            message.setToUid(toUid);
            message.setFromAppId(fromAppId);
            message.setToAppId(toAppId);
            message.setChannel(channel);
            message.setPeerUid(peerUid);
            message.setCts(cts);
            message.setSts(sts);
            message.setMsgSeqid(seqid);
            message.setReceipt(receipt);
            message.setFromName(fromName);
            message.setExtension(extension);
        }
    }

    /**
     * The server's answer to a sent message: result code, uuid, the message id, server time and
     * session seq id it got.
     */
    public static class SendAck extends SendResponse {
        /**
         * Fields are read in fixed order; deviceType is consumed between cts and sessionSeqId so
         * the seq id lines up.
         */
        @Override
        public void decode(byte[] b) {
            super.decode(b);
            rescode = readInt();
            msgUuid = readString();
            msgId = readLong();
            cts = readLong();
            deviceType = readByte();
            sessionSeqId = readLong();
        }

        public long getSessionSeqId() {
            return sessionSeqId;
        }
    }

    /**
     * A read receipt: fromUid has read the message (msgId, uuid) of the category.
     */
    public static class ReceiptPacket extends ShortHeaderPacket {
        public long msgId;
        /**
         * Starts as "" rather than null, so encoding a fresh packet has a string to write.
         */
        public String msgUuid = "";
        public long fromUid;
        public int category;

        @Override
        public byte[] encode() {
            // encode sets its own uri, then writes the fields in the order decode reads them.
            setValue(URI_RECEIPT);
            writeLong(msgId);
            writeString(msgUuid);
            writeLong(fromUid);
            writeInt(category);
            return super.encode();
        }

        @Override
        public void decode(byte[] b) {
            super.decode(b);
            msgId = readLong();
            msgUuid = readString();
            fromUid = readLong();
            category = readInt();
        }
    }

    /**
     * A read state: readerUid has read the listed messages (peer and group chats) or the session
     * up to sts (pub chats). From the server to a group reader (URI_OPPOSITE_ACK) result tells
     * whether its read was taken; to a group sender each message carries its read and unread
     * counts.
     */
    public static class OppositePacket extends ShortHeaderPacket {
        public int category;
        public long chatId;
        public long peerUid;
        public short channel;
        public long sts;
        public long readerUid;
        public int result;
        /**
         * All three arrays start empty, so encoding a fresh packet writes a count of 0 and no
         * entries.
         */
        public long[] msgIds = new long[0];
        public int[] readCounts = new int[0];
        public int[] unreadCounts = new int[0];

        @Override
        public byte[] encode() {
            setValue(URI_OPPOSITE);
            writeInt(category);
            writeLong(chatId);
            writeLong(peerUid);
            writeShort(channel);
            writeLong(sts);
            writeLong(readerUid);
            writeInt(result);
            // The count is taken from msgIds. Shorter count arrays are padded with 0, and their
            // extra entries are dropped. For example, ids {7, 8} with readCounts {5} and no
            // unreadCounts write (7, 5, 0) and (8, 0, 0).
            writeInt(msgIds.length);
            for (int i = 0; i < msgIds.length; i++) {
                writeLong(msgIds[i]);
                writeInt(i < readCounts.length ? readCounts[i] : 0);
                writeInt(i < unreadCounts.length ? unreadCounts[i] : 0);
            }
            return super.encode();
        }

        @Override
        public void decode(byte[] b) {
            super.decode(b);
            category = readInt();
            chatId = readLong();
            peerUid = readLong();
            channel = readShort();
            sts = readLong();
            readerUid = readLong();
            result = readInt();
            // All three arrays are sized to the read count, so after decode they always have equal
            // length. A negative count throws NegativeArraySizeException, which handle catches and
            // logs.
            int count = readInt();
            msgIds = new long[count];
            readCounts = new int[count];
            unreadCounts = new int[count];
            for (int i = 0; i < count; i++) {
                msgIds[i] = readLong();
                readCounts[i] = readInt();
                unreadCounts[i] = readInt();
            }
        }
    }
}
