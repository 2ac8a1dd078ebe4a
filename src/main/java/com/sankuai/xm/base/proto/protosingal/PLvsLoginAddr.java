/*
 * Parses a short-header packet. Its body is an int ip, a short port and three strings (host,
 * lbsHost and ipv6), read in that order; it overrides only decode.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.ShortHeaderPacket;

public class PLvsLoginAddr extends ShortHeaderPacket {

    public int ip;
    public short port;
    public String host;
    public String lbsHost;
    public String ipv6;

    @Override
    public void decode(byte[] b) {
        super.decode(b);
        ip = readInt();
        port = readShort();
        host = readString();
        lbsHost = readString();
        ipv6 = readString();
    }

    @Override
    public String toString() {
        String str = "";
        try {
            // host and lbsHost are not included in the text.
            str = "PLvsLoginAddr{" + "ip=" + ip + ", port=" + port + ", ipv6" + ipv6 + '}';
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
