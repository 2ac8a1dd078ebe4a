/*
 * Parses a CRC-framed login response and has no encode override. After the header it reads the
 * result code, uid, three strings and a map of short keys to int values, in that order.
 */
package com.sankuai.xm.base.proto.protosingal;

import com.sankuai.xm.base.proto.protobase.CrcPacket;

import java.util.HashMap;
import java.util.Map;

public class PLoginByUidRes extends CrcPacket {
    public int resCode = 0;
    public long uid;
    public String cookie;
    public String lastDeviceData;
    public String alToken;
    public HashMap<Short, Integer> extras = null;

    @Override
    public void decode(byte[] b) {
        super.decode(b);
        resCode = readInt();
        uid = readLong();
        cookie = readString();
        lastDeviceData = readString();
        alToken = readString();
        Map<Short, Integer> map = readMap(Short.valueOf((short)0), Integer.valueOf(0));
        // extras stays null when readMap returns null; otherwise the map is cast to HashMap.
        if(map != null) {
            extras = (HashMap<Short, Integer>) map;
        }
    }

    @Override
    public String toString() {
        // extras is left out of the text.
        return "PLoginByUidRes{" +
                "resCode=" + resCode +
                ", uid=" + uid +
                ", cookie='" + cookie + '\'' +
                ", lastDeviceData='" + lastDeviceData + '\'' +
                ", alToken='" + alToken + '\'' +
                '}';
    }
}
