/*
 * Parses a CRC-framed visitor login response. After the header, the wire order is resCode, uid,
 * xsid, lastDeviceData, alToken and then a short-to-int map.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

import java.util.HashMap;
import java.util.Map;

public class PLoginVisitorRes extends CrcPacket {
    public int resCode;
    public String xsid;
    public long uid;
    public String lastDeviceData;
    public String alToken;
    public HashMap<Short, Integer> extras;

    @Override
    public void decode(byte[] b) {
        super.decode(b);
        resCode = readInt();
        // uid is read before xsid, which differs from the declaration order. The read sequence,
        // not the declarations, must match the sender.
        uid = readLong();
        xsid = readString();
        lastDeviceData = readString();
        alToken = readString();
        Map<Short, Integer> map = readMap(Short.valueOf((short)0), Integer.valueOf(0));
        if(map != null) {
            extras = (HashMap<Short, Integer>) map;
        }
    }

    @Override
    public String toString() {
        // Only rescode, xsid and uid are printed.
        return "PLoginVisitorRes{" +
                "rescode=" + resCode +
                ", xsid='" + xsid + '\'' +
                ", uid=" + uid +
                '}';
    }
}
