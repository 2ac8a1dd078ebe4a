/*
 * Uses the same body layout and flow as PCorpBindFinish; only the packet id differs, 52494437
 * instead of 52494436. A receiver tells the two apart by the header value. The body order cid,
 * cname, uid, cts must match between encode and decode.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.ShortHeaderPacket;

public class PCorpUnbindFinish extends ShortHeaderPacket {

    private int cid;
    private String cname;
    private long uid;
    private long cts;


    public int getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public byte[] encode(){
        // Must be set before super.encode, which copies value into the header.
        setValue(52494437); //packet id
        writeInt(cid);
        writeString(cname);
        writeLong(uid);
        writeLong(cts);
        return super.encode();
    }

    @Override
    public void decode(byte[] b) {
        super.decode(b);
        cid = readInt();
        cname = readString();
        uid = readLong();
        cts = readLong();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PCorpUnbindFinish{");
        sb.append("uid=").append(uid);
        sb.append(", cid=").append(cid);
        sb.append(", cname=").append(cname);
        sb.append(", cts=").append(cts);
        sb.append('}');
        return sb.toString();
    }
}
